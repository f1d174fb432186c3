/*
 * Fetches one ProcedureRequest by id from the FHIR server and returns it, serialized with Gson, as
 * the final response. callAPI builds the resource URL from the "id" parameter and issues the GET,
 * and processResponse hands the body to the shared single-resource handler under KEY.
 * transformResponse reads the parsed resource back from the local store under that KEY. The
 * request and filter steps only pass the RequestObject on.
 */
package com.selsadex.mw.fhir3.request.procedurerequest;

import ca.uhn.fhir.model.dstu2.resource.ProcedureRequest;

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

public class ProcedureRequestGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureRequestGet.class);
	private static final String URI = "/ProcedureRequest/";
	private static final String KEY = "ProcedureRequestGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// The id goes through encodePathSegment so it stays a single segment of the path.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(requestObject.getRequest().getParam("id"));

		processGETRequest(uriString, requestObject, callBack);
	}

	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Form-encoded spaces ("+") become "%20" for a path, so "x y" gives "x%20y". A "+" in
			// the input was already encoded as "%2B".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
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
			ProcedureRequest procedureRequest = (ProcedureRequest) requestObject.getLocalStore().get(KEY);
			// A missing resource keeps the NF final response.
			if (null != procedureRequest) {
				// Gson serializes the resource object by reflection over its fields, and the
				// result is set directly as the final response without a reply wrapper.
				requestObject.setFinalRespose(new Gson().toJson(procedureRequest));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// Errors, such as a stored value that is not a ProcedureRequest, are logged and passed
			// on as a failed result.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

}
