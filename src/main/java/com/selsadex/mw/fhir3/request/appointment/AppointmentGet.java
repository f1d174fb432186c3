/*
 * Fetches one Appointment by the request's id parameter. callAPI issues the GET on the encoded
 * path, and processResponse passes the body to the inherited single-resource handler with KEY.
 * transformResponse reads the same KEY and, if something is there, sets the final response to
 * Gson's serialization of the Appointment model itself, with no reply wrapper. transformRequest
 * and filterResult hand the RequestObject straight to the callback.
 */
package com.selsadex.mw.fhir3.request.appointment;

import ca.uhn.fhir.model.dstu2.resource.Appointment;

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
import java.nio.charset.StandardCharsets;

public class AppointmentGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AppointmentGet.class);

	private static final String URI = "/Appointment/";

	private static final String KEY = "AppointmentGet";

	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// The path is FHIR_CONTEXT plus URI plus the encoded id.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));

		processGETRequest(uriString, requestObject, callBack);

	}

	/**
	 * URLEncoder form-encodes, so a space in the id becomes "+" rather than "%20". The checked
	 * exception cannot occur for UTF-8 and is only rewrapped.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void processResponse(Buffer respBuffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {

		processResponseForGetResource(respBuffer, KEY, requestObject, callBack);
	}

	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {

			// A stored value that is not an Appointment fails the cast and goes to the failure
			// callback below.
			Appointment appointment = (Appointment) requestObject.getLocalStore().get(KEY);

			// With nothing stored under KEY, the NF final response is kept.
			if (null != appointment) {
				// Gson writes the model's Java fields directly rather than going through a FHIR
				// parser, so the output follows the class's field layout.
				requestObject.setFinalRespose(new Gson().toJson(appointment));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));

		}

	}
}
