/*
 * Searches Encounter resources and answers with every entry mapped to a PxEncounter inside a
 * success reply. callAPI builds the query from the non-empty request parameters, seeds the local
 * store under KEY with an empty entry list and issues the GET. processResponse passes the body,
 * KEY and FHIR_CONTEXT to the base-class bundle helper, and transformResponse reads the list back
 * under KEY and converts each entry through EncounterResource. transformRequest and filterResult
 * pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.encounter;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Encounter;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.EncounterResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxEncounter;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * Searches for encounter instances based on various parameters
 *
 */
public class EncounterGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(EncounterGetAll.class);

	/**
	 * The "?" lets the first pair follow directly, and each appended pair ends in "&".
	 */
	private static final String URI = "/Encounter?";

	private static final String KEY = "EncounterGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
		uriBuilder.append(URI);
		// Values are read in one order but appended in another: status goes first, then type, and
		// partof is sent late as part-of. For example, status=finished with patient=p1 gives
		// FHIR_CONTEXT + "/Encounter?status=finished&patient=p1&_pretty=false".
		String type = request.getParam("type");// token Search
		String status = request.getParam("status");// token Search
		String partof = request.getParam("partof");// reference Search
		String location = request.getParam("location");// reference Search
		String patient = request.getParam("patient");// reference Search
		String practitioner = request.getParam("practitioner");// reference
																// Search
		String participant = request.getParam("participant");// reference search
		String appointment = request.getParam("appointment");// reference
																// search
		String condition = request.getParam("condition");// reference search
		String episodeofcare = request.getParam("episodeofcare");// reference
																	// search
		String identifier = request.getParam("identifier");// token Search
		String incomingreferral = request.getParam("incomingreferral");// reference
																		// search
		String indication = request.getParam("indication");// reference search
		String fromDate = request.getParam("fromDate");// date search
		String toDate = request.getParam("toDate");// date search

		// Each pair is added only for a non-empty value, with the value URL-encoded.
		if (Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encode(status)).append("&");
		}

		if (Utils.isNotEmpty(type)) {
			uriBuilder.append("type=").append(encode(type)).append("&");
		}

		if (Utils.isNotEmpty(location)) {
			uriBuilder.append("location=").append(encode(location)).append("&");
		}
		if (Utils.isNotEmpty(patient)) {
			uriBuilder.append("patient=").append(encode(patient)).append("&");
		}
		if (Utils.isNotEmpty(practitioner)) {
			uriBuilder.append("practitioner=").append(encode(practitioner)).append("&");
		}
		if (Utils.isNotEmpty(participant)) {
			uriBuilder.append("participant=").append(encode(participant)).append("&");
		}
		if (Utils.isNotEmpty(identifier)) {
			uriBuilder.append("identifier=").append(encode(identifier)).append("&");
		}
		if (Utils.isNotEmpty(appointment)) {
			uriBuilder.append("appointment=").append(encode(appointment)).append("&");
		}
		if (Utils.isNotEmpty(condition)) {
			uriBuilder.append("condition=").append(encode(condition)).append("&");
		}
		if (Utils.isNotEmpty(episodeofcare)) {
			uriBuilder.append("episodeofcare=").append(encode(episodeofcare)).append("&");
		}
		if (Utils.isNotEmpty(partof)) {
			uriBuilder.append("part-of=").append(encode(partof)).append("&");
		}
		if (Utils.isNotEmpty(incomingreferral)) {
			uriBuilder.append("incomingreferral=").append(encode(incomingreferral)).append("&");
		}
		if (Utils.isNotEmpty(indication)) {
			uriBuilder.append("indication=").append(encode(indication)).append("&");
		}
		if (Utils.isNotEmpty(fromDate)) {
			// fromDate and toDate both map to "date", as a lower and an upper bound. The "ge" and
			// "le" are written unencoded, and only the value is encoded.
			uriBuilder.append("date=ge").append(encode(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("date=le").append(encode(toDate)).append("&");
		}

		// _pretty=false ends the query after the last "&". With no parameters, the query is only
		// "?_pretty=false".
		uriBuilder.append("_pretty=false");
		// Stored before the GET so transformResponse finds a list under KEY. If it stays empty,
		// transformResponse builds the SCS reply from an empty list.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);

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

	@SuppressWarnings("unchecked")
	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {

			// A final response equal to the BR status code, in any letter case, is kept as it is
			// and no conversion runs. The constant is the receiver, so a null final response
			// compares as false.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				List<PxEncounter> encounterList = new ArrayList<>();
				List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
				// Each entry's resource is cast to Encounter, so an entry of another type, or a
				// missing list under KEY, throws and ends in the catch as a failed result. The
				// output keeps the entry order.
				entryList.forEach(entry -> {
					PxEncounter pxEncounter = new PxEncounter();
					Encounter encounter = (Encounter) entry.getResource();
					EncounterResource.generateEncounterPojo(pxEncounter, encounter);
					encounterList.add(pxEncounter);
				});
				// The list of PxEncounter objects goes into the SCS reply, and Json.encode turns
				// the whole reply into the final response string.
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, encounterList)));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// The exception is logged under KEY and returned with the request object as a failed
			// result.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

	/**
	 * URL-encodes as UTF-8 and returns null for null. The catch wraps a checked exception that a
	 * Java runtime, which always supports UTF-8, does not raise.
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
