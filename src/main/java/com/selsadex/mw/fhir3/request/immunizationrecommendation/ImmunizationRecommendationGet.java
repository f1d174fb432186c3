/*
 * Fetches one ImmunizationRecommendation by id from the FHIR server and returns the resource
 * itself as JSON. The id parameter is encoded as a path segment and placed after FHIR_CONTEXT and
 * "/ImmunizationRecommendation/". processResponse passes KEY to processResponseForGetResource, and
 * transformResponse reads the resource back from the local store under the same key. The request
 * transform and the filter steps pass the object on unchanged.
 */
package com.selsadex.mw.fhir3.request.immunizationrecommendation;

import ca.uhn.fhir.model.dstu2.resource.ImmunizationRecommendation;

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

public class ImmunizationRecommendationGet extends Fhir3RequestFlow {

	private final static Logger LOGGER = LoggerFactory.getLogger(ImmunizationRecommendationGet.class);
	private static final String URI = "/ImmunizationRecommendation/";
	private static final String KEY = "ImmunizationRecommendationGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	/**
	 * Spaces end up as "%20", not "+". URLEncoder gives "a+b%2Bc" for "a b+c", and because a
	 * literal plus is already "%2B", the replace changes only the spaces, giving "a%20b%2Bc".
	 */
	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports, so this is not expected to run, and
			// the checked exception is wrapped unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			ImmunizationRecommendation recommendation = (ImmunizationRecommendation) requestObject.getLocalStore()
					.get(KEY);
			// The resource is serialized directly with Gson and not mapped to a reply object. If
			// nothing was stored under KEY, the NF final response is kept.
			if (null != recommendation) {
				requestObject.setFinalRespose(new Gson().toJson(recommendation));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// Errors are logged and passed back as a failed result. This includes a value under
			// KEY that is not an ImmunizationRecommendation.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

}
