/*
 * Fetches one RiskAssessment by the request's "id" parameter and returns it serialized with Gson,
 * by filling in the step hooks inherited from Fhir3RequestFlow. callAPI appends the encoded id to
 * the resource path and sends it through processGETRequest. processResponse parses the body with
 * processResponseForGetResource under KEY, and transformResponse looks up that same KEY in the
 * local store, so the two must stay in step. transformRequest and filterResult hand the request
 * object straight back.
 */
package com.selsadex.mw.fhir3.request.riskassessment;

import ca.uhn.fhir.model.dstu2.resource.RiskAssessment;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RiskAssessmentGet extends Fhir3RequestFlow {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(RiskAssessmentGet.class);
	private static final String URI = "/RiskAssessment/";
	private static final String KEY = "RiskAssessmentGet";
	

	@Override
	protected void transformRequest(final RequestObject requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject  requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		final String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	/**
	 * Returns null for a null id and otherwise UTF-8 percent-encoding. UTF-8 is a charset every
	 * Java platform must support, so the catch only turns the checked exception into an unchecked
	 * one.
	 */
	private static String encode(final String value) {
		if (value == null) {
			return null;
		}
		try {
			// Form encoding writes a space as '+', which in a path would be read literally.
			// Replacing it gives %20, so "x y" becomes "x%20y", while a real '+' has already
			// become %2B.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(final Buffer response, final RequestObject  requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(response, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(final RequestObject  requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(final RequestObject  requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// The final response is only replaced when a resource was stored under KEY. A stored
			// value of the wrong type throws ClassCastException, which is logged and handed back
			// with the request object.
			final RiskAssessment riskAssessment = (RiskAssessment) requestObject.getLocalStore().get(KEY);
			if (null != riskAssessment) {
				requestObject.setFinalRespose(new Gson().toJson(riskAssessment));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		}catch(Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}
}
