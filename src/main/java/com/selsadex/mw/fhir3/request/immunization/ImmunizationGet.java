/*
 * Fetches one Immunization by id from the FHIR server and returns it as a success reply holding a
 * PxImmunization. callAPI encodes the id request parameter as a path segment, appends it to
 * FHIR_CONTEXT plus "/Immunization/", and sends a GET. processResponse passes KEY to
 * processResponseForGetResource, and transformResponse reads the Immunization back from the local
 * store under that same KEY, so both steps must use one key. The request transform and the result
 * filter pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.immunization;

import ca.uhn.fhir.model.dstu2.resource.Immunization;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.ImmunizationResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxImmunization;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImmunizationGet extends Fhir3RequestFlow {

	private final static Logger LOGGER = LoggerFactory.getLogger(ImmunizationGet.class);
	private static final String URI = "/Immunization/";
	private static final String KEY = "ImmunizationGet";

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
	 * URLEncoder does form encoding: a space becomes "+" and a literal "+" becomes "%2B".
	 * Replacing "+" afterwards therefore changes only spaces, so "a b+c" becomes "a+b%2Bc" and
	 * then "a%20b%2Bc".
	 */
	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run, and
			// the checked exception is rethrown unchecked.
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
			Immunization immunization = (Immunization) requestObject.getLocalStore().get(KEY);
			// If no resource is stored under KEY, the final response is left unchanged and the
			// flow still continues with a success result.
			if(null != immunization) {
				PxImmunization pxImmunization = new PxImmunization();
				ImmunizationResource.generateImmunizationPojo(pxImmunization, immunization);
				requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxImmunization))).encode());
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}
}
