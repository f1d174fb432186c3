/*
 * Fetches one medication statement by id from the FHIR server and returns it as JSON, filling in
 * the steps of Fhir3RequestFlow. callAPI builds the resource path from the id request parameter
 * and hands it to processGETRequest. processResponse passes the reply body to
 * processResponseForGetResource along with KEY. transformResponse then reads whatever sits under
 * that same key in the request's local store and serializes it with Gson. The request and filter
 * steps hand the request object straight back through the callback.
 */
package com.selsadex.mw.fhir3.request.medicationstatement;

import ca.uhn.fhir.model.dstu2.resource.MedicationStatement;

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
 * Finds medication statement by ID at the server and returns the results as server response
 */
public class MedicationStatementGet extends Fhir3RequestFlow {
	private static final Logger LOGGER = LoggerFactory.getLogger(MedicationStatementGet.class);
	
	private static final String URI = "/MedicationStatement/";
	/**
	 * Local-store key shared by processResponse and transformResponse and shown in error logs;
	 * both steps must use the same key or transformResponse finds nothing.
	 */
	private static final String KEY = "MedicationStatementGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		/* Do nothing at this stage */
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// String.valueOf turns a missing id (null from getParam) into the text "null", so
		// encodePathSegment never receives null. Example: id "a b" gives FHIR_CONTEXT +
		// "/MedicationStatement/a%20b".
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
		processGETRequest(uriString, requestObject, callBack);
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}
	
	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		/* Not applicable in this case */
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			MedicationStatement medicationStatement = (MedicationStatement) requestObject.getLocalStore().get(KEY);
			// Nothing stored under KEY keeps the NF final response. A wrong type under KEY throws,
			// and the catch turns that into a failed result.
			if (null != medicationStatement) {
				requestObject.setFinalRespose(new Gson().toJson(medicationStatement));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		}
		catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * Makes a value usable as one path segment. URLEncoder does form encoding, which turns a space
	 * into '+' and a literal '+' into %2B, so replacing '+' with %20 changes only the spaces.
	 */
	private static String encodePathSegment(String value) {
		try {
			String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			// URLEncoder leaves dots as they are, and a whole segment of "." or ".." is read as a
			// relative path step. Spelling its dots as %2E keeps it a literal id, so ".." becomes
			// "%2E%2E"; "a.b" is left unchanged.
			if (".".equals(encoded) || "..".equals(encoded)) {
				encoded = encoded.replace(".", "%2E");
			}
			return encoded;
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
