/*
 * Runs an AllergyIntolerance search and returns the matching allergies as a list. callAPI copies
 * each supported request parameter that is non-empty into a search query, seeds an empty entry
 * list in the local store under KEY, and issues the GET. processResponse hands the body, KEY and
 * FHIR_CONTEXT to the inherited bundle handler. transformResponse converts each stored Bundle
 * entry into a PxAllergy unless the final response is BR, while transformRequest and filterResult
 * pass the RequestObject on unchanged.
 */
package com.selsadex.mw.fhir3.request.allergy;

import ca.uhn.fhir.model.dstu2.resource.AllergyIntolerance;
import ca.uhn.fhir.model.dstu2.resource.Bundle;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.AllergyResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxAllergy;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AllergyGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AllergyGetAll.class);

	/**
	 * Ends in "?" so callAPI can append name=value pairs straight after it.
	 */
	private static final String URI = "/AllergyIntolerance?";

	private static final String KEY = "AllergyGetAll";

	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		HttpServerRequest request = requestObject.getRequest();
		// Pairs are appended in the order of the checks below, not the order they arrived in. Each
		// pair is followed by "&", and the closing _pretty pair ends the query. For example,
		// patient=12 and status=active give FHIR_CONTEXT +
		// "/AllergyIntolerance?patient=12&status=active&_pretty=false".
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT).append(URI);

		String patientID = request.getParam("patient");
		String allergyType = request.getParam("type");
		String status = request.getParam("status");
		String category = request.getParam("category");
		String criticality = request.getParam("criticality");
		String identifier = request.getParam("identifier");
		String recorder = request.getParam("recorder");
		String reporter = request.getParam("reporter");
		String route = request.getParam("route");
		String severity = request.getParam("severity");
		String substance = request.getParam("substance");
		String manifestation = request.getParam("manifestation");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");

		// Only values that pass Utils.isNotEmpty are appended. encode has no null check of its own
		// and relies on this guard.
		if (Utils.isNotEmpty(patientID)) {
			uriBuilder.append("patient=").append(encode(patientID)).append("&");
		}

		if (Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encode(status)).append("&");
		}
		if (Utils.isNotEmpty(allergyType)) {
			uriBuilder.append("type=").append(encode(allergyType)).append("&");
		}
		if (Utils.isNotEmpty(criticality)) {
			uriBuilder.append("criticality=").append(encode(criticality)).append("&");
		}
		if (Utils.isNotEmpty(recorder)) {
			uriBuilder.append("recorder=").append(encode(recorder)).append("&");
		}
		if (Utils.isNotEmpty(reporter)) {
			uriBuilder.append("reporter=").append(encode(reporter)).append("&");
		}
		if (Utils.isNotEmpty(identifier)) {
			uriBuilder.append("identifier=").append(encode(identifier)).append("&");
		}
		if (Utils.isNotEmpty(route)) {
			uriBuilder.append("route=").append(encode(route)).append("&");
		}
		if (Utils.isNotEmpty(severity)) {
			uriBuilder.append("severity=").append(encode(severity)).append("&");
		}
		if (Utils.isNotEmpty(substance)) {
			uriBuilder.append("substance=").append(encode(substance)).append("&");
		}
		if (Utils.isNotEmpty(category)) {
			uriBuilder.append("category=").append(encode(category)).append("&");
		}

		if (Utils.isNotEmpty(manifestation)) {
			uriBuilder.append("manifestation=").append(encode(manifestation)).append("&");
		}
		// fromDate and toDate both map to the date parameter, with the ge and le prefixes written
		// unencoded. Supplying both gives an inclusive range.
		if (Utils.isNotEmpty(fromDate)) {
			uriBuilder.append("date=ge").append(encode(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("date=le").append(encode(toDate)).append("&");
		}

		uriBuilder.append("_pretty=false");

		// Each call puts a fresh empty list under KEY before the GET, replacing any earlier one,
		// so transformResponse always has a list to iterate. If no entries are added, the reply is
		// SCS with an empty list.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());

		processGETRequest(uriBuilder.toString(), requestObject, callBack);

	}

	/**
	 * UTF-8 form encoding turns "a b&c" into "a+b%26c", so a value cannot split the query into
	 * extra pairs.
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

			// Compares the whole final response text with BR's status code, ignoring case. Any
			// other value, including null, leads to the conversion.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {

				List<PxAllergy> allergyList = new ArrayList<>();
				@SuppressWarnings("unchecked")
				List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
				entryList.forEach(entry -> {
					// Each entry's resource is cast to AllergyIntolerance. An entry of another
					// type throws, and the whole request goes to the failure callback below.
					AllergyIntolerance allergyIntolerance = (AllergyIntolerance) entry.getResource();
					PxAllergy pxAllergy = new PxAllergy();
					AllergyResource.generateAllergyPojo(pxAllergy, allergyIntolerance);
					allergyList.add(pxAllergy);
				});

				// Here the reply object itself is encoded, so the SCS reply carries the converted
				// list as a JSON array.
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, allergyList)));
			}

			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));

		}

	}
}
