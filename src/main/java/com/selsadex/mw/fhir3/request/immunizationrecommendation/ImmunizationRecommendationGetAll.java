/*
 * Searches ImmunizationRecommendation resources on the FHIR server with optional filters from the
 * request, and returns the Bundle entries as a JSON array. callAPI builds the query, seeds the
 * local store under KEY with an empty entry list, and sends the GET. processResponse hands KEY to
 * processResponseForGetAllBundles, and transformResponse reads the same list back to serialize it.
 * The query asks the server for pretty output with "_pretty=true".
 */
package com.selsadex.mw.fhir3.request.immunizationrecommendation;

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

public class ImmunizationRecommendationGetAll extends Fhir3RequestFlow {

	private final static Logger LOGGER = LoggerFactory.getLogger(ImmunizationRecommendationGetAll.class);
	private static final String URI = "/ImmunizationRecommendation?";
	private static final String KEY = "ImmunizationRecommendationGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		// Each present filter adds "name=value&" in the fixed order below, and "_pretty=true"
		// closes the query so no trailing "&" remains. With dosenumber 2 and patient 7, the URI is
		// FHIR_CONTEXT + "/ImmunizationRecommendation?dose-number=2&patient=7&_pretty=true".
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		String patientId = request.getParam("patient");
		String dosenumber = request.getParam("dosenumber");
		String dosesequence = request.getParam("dosesequence");
		String information = request.getParam("information");
		String support = request.getParam("support");
		String status = request.getParam("status");
		String vaccinetype = request.getParam("vaccinetype");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");

		// Request names without hyphens map to hyphenated search names: dosenumber to dose-number,
		// dosesequence to dose-sequence, and vaccinetype to vaccine-type. A parameter that fails
		// the isNotEmpty check is left out.
		if (Utils.isNotEmpty(dosenumber)) {
			uriBuilder.append("dose-number=").append(encodeQueryValue(dosenumber)).append("&");
		}
		if (Utils.isNotEmpty(patientId)) {
			uriBuilder.append("patient=").append(encodeQueryValue(patientId)).append("&");
		}
		if (Utils.isNotEmpty(dosesequence)) {
			uriBuilder.append("dose-sequence=").append(encodeQueryValue(dosesequence)).append("&");
		}
		if (Utils.isNotEmpty(information)) {
			uriBuilder.append("information=").append(encodeQueryValue(information)).append("&");
		}
		if (Utils.isNotEmpty(support)) {
			uriBuilder.append("support=").append(encodeQueryValue(support)).append("&");
		}
		if (Utils.isNotEmpty(vaccinetype)) {
			uriBuilder.append("vaccine-type=").append(encodeQueryValue(vaccinetype)).append("&");
		}
		if (Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encodeQueryValue(status)).append("&");
		}
		if (Utils.isNotEmpty(fromDate)) {
			// Both bounds share the name "date". Only the value is encoded, and the "ge" or "le"
			// prefix is written as is.
			uriBuilder.append("date=ge").append(encodeQueryValue(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("date=le").append(encodeQueryValue(toDate)).append("&");
		}
		uriBuilder.append("_pretty=true");
		// KEY holds a list from the moment the GET is sent, and transformResponse casts that list
		// back without a null check.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	/**
	 * Form-encodes one value in UTF-8, so "&" and "=" cannot split the query: "a&b=c" becomes
	 * "a%26b%3Dc", and a space becomes "+".
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// The cast happens before the BR check. A value under KEY that is not a List therefore
			// fails here and ends in the catch, even when the BR response would otherwise be kept.
			@SuppressWarnings("unchecked")
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// Bundle entries are serialized as they are with Gson, with no mapping. An empty list
			// gives "[]", and a BR final response is kept.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}
}
