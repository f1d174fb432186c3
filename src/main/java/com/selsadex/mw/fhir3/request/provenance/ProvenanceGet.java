/*
 * Looks up one Provenance by the "id" parameter of the incoming request and returns it as JSON.
 * callAPI appends the encoded id to the FHIR context and "/Provenance/", then calls
 * processGETRequest. processResponse gives the body to processResponseForGetResource under KEY.
 * transformResponse reads KEY back from the local store and, when a value is there, sets its Gson
 * form as the final response. The request and filter steps do nothing but pass the object on.
 */
package com.selsadex.mw.fhir3.request.provenance;

import ca.uhn.fhir.model.dstu2.resource.Provenance;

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

/**
 * 
 * @desc This Verticle handles a Provenance Get Request by ID.
 * 
 * 
 */

public class ProvenanceGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProvenanceGet.class);

	private static final String URI = "/Provenance/";

	private static final String KEY = "ProvenanceGet";

	/**
	 * Turns a value into one path segment. URLEncoder maps a space to "+" and a literal "+" to
	 * "%2B", so the first replace only rewrites spaces to "%20". The second replace encodes dots,
	 * which URLEncoder keeps. For example, "p 1.2" gives "p%201%2E2".
	 */
	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace(".", "%2E");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform has to support UTF-8, so this rethrow is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Do Nothing
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// With no "id" parameter, String.valueOf produces "null", and that text is sent as the
		// segment.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
		processGETRequest(uriString, requestObject, callBack);
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Do nothing
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// A stored value of another type throws ClassCastException, which is caught and
			// reported as a failure. A missing value keeps the NF.
			Provenance provenance = (Provenance) requestObject.getLocalStore().get(KEY);
			if (null != provenance) {
				requestObject.setFinalRespose(new Gson().toJson(provenance));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}
}
