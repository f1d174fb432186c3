/*
 * Reads one DocumentReference by its logical id and answers with it as JSON. callAPI builds the
 * path from the id request parameter and issues the GET. processResponse hands the body and KEY to
 * the base-class helper, and transformResponse reads the local store under that same KEY, so both
 * steps depend on the one constant. transformRequest and filterResult pass the request object on
 * unchanged as a successful result.
 */
package com.selsadex.mw.fhir3.request.documentreference;

import ca.uhn.fhir.model.dstu2.resource.DocumentReference;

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
 * DocumentReference Resource read by logical Id and returns the full details of the resource
 *
 */
public class DocumentReferenceGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(DocumentReferenceGet.class);

	/**
	 * Appended to FHIR_CONTEXT before the id, so id 42 gives FHIR_CONTEXT +
	 * "/DocumentReference/42".
	 */
	private static final String URI = "/DocumentReference/";

	/**
	 * Local store key shared by processResponse and transformResponse, and the label used in error
	 * logs.
	 */
	private static final String KEY = "DocumentReferenceGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));

	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// The id is URL-encoded first, so a value such as "a b" becomes "a+b" and a slash becomes
		// %2F instead of adding a path segment.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);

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
			// Whatever processResponse stored under KEY is serialized as it is; with nothing stored,
			// the NF final response is kept. A value of another type throws ClassCastException,
			// which is logged and returned as a failed result.
			DocumentReference documentreference = (DocumentReference) requestObject.getLocalStore().get(KEY);
			if (null != documentreference) {
				requestObject.setFinalRespose(new Gson().toJson(documentreference));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

	/**
	 * URL-encodes a value as UTF-8 and returns null for null. Every Java runtime supports UTF-8,
	 * so the IllegalStateException only wraps a checked exception that is not expected to occur.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
