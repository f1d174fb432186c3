/*
 * Reads a single AuditEvent by the id path parameter and returns it as JSON. The id is encoded as
 * one path segment and sent through processGETRequest. processResponseForGetResource keeps the
 * parsed reply under KEY, where transformResponse picks it up and serializes it with Gson. The
 * request-transform and filter stages hand the RequestObject on untouched.
 */
package com.selsadex.mw.fhir3.request.auditevent;

import ca.uhn.fhir.model.dstu2.resource.AuditEvent;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AuditEventGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditEventGet.class);
	private static final String URI = "/AuditEvent/";

	/**
	 * Ties processResponse to transformResponse through the RequestObject's local store.
	 */
	private static final String KEY = "AuditEventGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		// Encoding the id keeps characters such as "/" or "?" from changing the path: "e/1" is
		// sent as "e%2F1".
		uri.append(encodePathSegment(request.getParam("id")));

		processGETRequest(uri.toString(), requestObject, callBack);
	}

	/**
	 * Null input returns null without encoding.
	 */
	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Spaces come out of URLEncoder as "+", which a path would read as a literal plus. Any
			// "+" in the input was already turned into "%2B", so only spaces change: "a b" becomes
			// "a%20b".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Only a checked-exception wrapper, since UTF-8 support is required on every Java
			// platform.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer responseBuffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		// KEY tells the shared handler where to store the parsed AuditEvent for transformResponse.
		processResponseForGetResource(responseBuffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// The cast throws ClassCastException if something other than an AuditEvent is stored
			// under KEY, and that reaches the caller as a failed result. A missing entry
			// keeps the NF final response.
			AuditEvent auditevent = (AuditEvent) requestObject.getLocalStore().get(KEY);
			if (null != auditevent) {
				requestObject.setFinalRespose(new Gson().toJson(auditevent));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			// The RequestObject travels with the exception in the failed result.
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

}
