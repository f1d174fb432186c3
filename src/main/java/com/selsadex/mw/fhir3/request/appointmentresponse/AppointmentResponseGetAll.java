/*
 * Searches AppointmentResponse resources using up to six optional filters from the incoming
 * request and returns the matching bundle entries as a JSON array. callAPI builds the query
 * string, stores a new empty entry list in the local store under KEY, and then sends the GET.
 * processResponse passes the reply, KEY and the FHIR context to processResponseForGetAllBundles.
 * transformResponse reads the list under KEY and serializes it with Gson, unless the final
 * response already equals the BR status code.
 */
package com.selsadex.mw.fhir3.request.appointmentresponse;

import ca.uhn.fhir.model.dstu2.resource.Bundle;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppointmentResponseGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AppointmentResponseGetAll.class);
	/**
	 * The trailing "?" lets each filter be appended directly as a name=value& pair.
	 */
	private static final String URI = "/AppointmentResponse?";
	private static final String KEY = "AppointmentResponseGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		String actor = request.getParam("actor");
		String practitioner = request.getParam("practitioner");
		String partstatus = request.getParam("partstatus");
		String patient = request.getParam("patient");
		String appointment = request.getParam("appointment");
		String location = request.getParam("location");

		// Only values that pass Utils.isNotEmpty become filters, and each one is added with a
		// trailing "&".
		if (Utils.isNotEmpty(actor)) {
			uri.append("actor").append("=").append(encode(actor))
					.append("&");
		}
		if (Utils.isNotEmpty(practitioner)) {
			uri.append("practitioner").append("=")
					.append(encode(practitioner)).append("&");
		}
		if (Utils.isNotEmpty(partstatus)) {
			// The incoming parameter partstatus is sent under the search name part-status.
			uri.append("part-status").append("=")
					.append(encode(partstatus)).append("&");
		}
		if (Utils.isNotEmpty(patient)) {
			uri.append("patient").append("=")
					.append(encode(patient)).append("&");
		}
		if (Utils.isNotEmpty(appointment)) {
			uri.append("appointment").append("=")
					.append(encode(appointment)).append("&");
		}
		if (Utils.isNotEmpty(location)) {
			uri.append("location").append("=")
					.append(encode(location)).append("&");
		}
		// Always appended last, so it also closes the trailing "&" of the final filter. For
		// example, patient=123 alone gives "...AppointmentResponse?patient=123&_pretty=true", and
		// no filters gives "...AppointmentResponse?_pretty=true".
		uri.append("_pretty=true");
		// Put in place before the GET is sent, so the response handling finds a list under KEY.
		// Any earlier value under KEY on this RequestObject is replaced.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uri.toString(), requestObject, callBack);
	}

	private static String encode(String value) {
		try {
			// Form encoding is right for query values, where "+" reads as a space, so unlike the
			// path encoder there is no %20 swap: "Smith, J" becomes "Smith%2C+J".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer responseBuffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(responseBuffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			@SuppressWarnings("unchecked")
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// A final response equal to the BR status code, compared without regard to case, is
			// kept as it is. Any other value is replaced by the JSON array of entries, which is
			// "[]" when nothing matched.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			// The failed result carries the RequestObject along with the exception that was
			// caught.
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}
}
