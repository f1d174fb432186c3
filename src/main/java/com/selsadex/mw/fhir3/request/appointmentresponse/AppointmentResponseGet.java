/*
 * Fetches one AppointmentResponse by the request's id parameter and returns it as JSON. callAPI
 * builds the resource path from that id and hands it to processGETRequest. processResponse passes
 * the reply to processResponseForGetResource under KEY, and transformResponse reads the resource
 * stored under KEY in the RequestObject's local store and serializes it with Gson. The
 * request-transform and filter stages pass the RequestObject on unchanged.
 */
package com.selsadex.mw.fhir3.request.appointmentresponse;

import ca.uhn.fhir.model.dstu2.resource.AppointmentResponse;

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

public class AppointmentResponseGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AppointmentResponseGet.class);
	/**
	 * The trailing slash lets the encoded id be appended directly as the last path segment.
	 */
	private static final String URI = "/AppointmentResponse/";

	/**
	 * Local-store key shared by processResponse, which stores under it, and transformResponse,
	 * which reads from it.
	 */
	private static final String KEY = "AppointmentResponseGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		// The whole id is encoded, so the slash in an id such as "a b/c" is escaped and the value
		// stays one segment: it becomes "a%20b%2Fc".
		uri.append(encodePathSegment(request.getParam("id")));

		processGETRequest(uri.toString(), requestObject, callBack);
	}

	/**
	 * A null value is returned as null rather than encoded.
	 */
	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			// URLEncoder uses form encoding, which turns spaces into "+", and a "+" in a path is a
			// literal plus. A "+" in the input is already escaped to "%2B" first, so this replace
			// only changes spaces: "x y+z" gives "x+y%2Bz" and then "x%20y%2Bz".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer responseBuffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(responseBuffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// Reads what was stored under KEY when the response was processed. A wrong type throws
			// ClassCastException, which is reported below as a failed result. An absent entry
			// keeps the NF final response.
			AppointmentResponse appointmentresponse = (AppointmentResponse) requestObject.getLocalStore().get(KEY);
			if (null != appointmentresponse) {
				requestObject.setFinalRespose(new Gson().toJson(appointmentresponse));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			// The failed result still carries the RequestObject along with the exception.
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

}
