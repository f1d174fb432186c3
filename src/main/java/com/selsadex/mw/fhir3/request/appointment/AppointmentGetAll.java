/*
 * Runs an Appointment search built from up to seven request parameters and returns the raw Bundle
 * entries. callAPI writes each non-empty parameter as an encoded name=value pair, closes the query
 * with _pretty=true, seeds an empty entry list under KEY, and issues the GET. processResponse
 * hands the body to the inherited bundle handler with the same KEY and FHIR_CONTEXT.
 * transformResponse serializes the list then stored under KEY with Gson unless the final response
 * is BR, and transformRequest and filterResult pass the RequestObject on unchanged.
 */
package com.selsadex.mw.fhir3.request.appointment;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AppointmentGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AppointmentGetAll.class);

	private static final String URI = "/Appointment?";

	private static final String KEY = "AppointmentGetAll";

	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		HttpServerRequest request = requestObject.getRequest();
		// Pairs follow the order of the checks below, so actor comes before patient whatever the
		// request order. For example, patient=7 and status=booked give FHIR_CONTEXT +
		// "/Appointment?patient=7&status=booked&_pretty=true".
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

		String patient = request.getParam("patient");
		String actor = request.getParam("actor");
		String practitioner = request.getParam("practitioner");
		String location = request.getParam("location");
		String status = request.getParam("status");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");

		if (Utils.isNotEmpty(actor)) {
			uriBuilder.append("actor=").append(encode(actor)).append("&");
		}
		if (Utils.isNotEmpty(patient)) {
			uriBuilder.append("patient=").append(encode(patient)).append("&");
		}
		if (Utils.isNotEmpty(practitioner)) {
			uriBuilder.append("practitioner=").append(encode(practitioner)).append("&");
		}
		if (Utils.isNotEmpty(location)) {
			uriBuilder.append("location=").append(encode(location)).append("&");
		}

		if (Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encode(status)).append("&");
		}
		// Both dates go to the date parameter with unencoded ge and le prefixes, which gives a
		// range when both are set.
		if (Utils.isNotEmpty(fromDate)) {
			uriBuilder.append("date=ge").append(encode(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("date=le").append(encode(toDate)).append("&");
		}

		// Always appended last, so the "&" after each earlier pair is followed by a name and the
		// query never ends in "&".
		uriBuilder.append("_pretty=true");

		// Each call stores a fresh empty list, replacing any earlier one. If no entries are added,
		// transformResponse emits "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());

		processGETRequest(uriBuilder.toString(), requestObject, callBack);

	}

	/**
	 * Has no null check and is reached only from the Utils.isNotEmpty branches above. UTF-8 form
	 * encoding turns "&" into "%26", which keeps a value inside its own pair.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void processResponse(Buffer respBuffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {

		processResponseForGetAllBundles(respBuffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);

	}

	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {

			// Read before the BR check, so a stored value that is not a List fails this cast even
			// when the reply is BR, and it is reported through the failure callback.
			@SuppressWarnings("unchecked")
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);

			// The final response is replaced by the serialized list unless it is already BR.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				// Gson serializes the Bundle.Entry objects as plain Java fields with no reply
				// wrapper, unlike the allergy search.
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));

		}

	}
}
