/*
 * Searches Procedure resources on the FHIR server with optional filters from the request and
 * returns them as a list of PxProcedure objects in an SCS reply. callAPI turns the parameters
 * code, patient, performer, encounter, location, fromDate and toDate into a search URL, seeds an
 * empty list in the local store under KEY, and issues the GET. processResponse hands the body and
 * FHIR_CONTEXT to the shared bundle handler under that KEY. transformResponse then maps the stored
 * Bundle entries one by one. The request and filter steps pass the RequestObject on unchanged.
 */
package com.selsadex.mw.fhir3.request.procedure;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Procedure;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.ProcedureResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxProcedure;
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

public class ProcedureGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureGetAll.class);
	private static final String URI = "/Procedure?";
	private static final String KEY = "ProcedureGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		// The URL starts as FHIR_CONTEXT plus "/Procedure?", and each filter that is present adds
		// "name=value&".
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
		uriBuilder.append(URI);
		
		String code = request.getParam("code");
		String patientId = request.getParam("patient");
		String performer = request.getParam("performer");
		String encounter = request.getParam("encounter");
		String location = request.getParam("location");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");

		// Filters for which Utils.isNotEmpty fails are left out of the query entirely.
		if (Utils.isNotEmpty(code)) {
			uriBuilder.append("code=").append(encodeQueryValue(code)).append("&");
		}
		if (Utils.isNotEmpty(patientId)) {
			uriBuilder.append("patient=").append(encodeQueryValue(patientId)).append("&");
		}
		if (Utils.isNotEmpty(performer)) {
			uriBuilder.append("performer=").append(encodeQueryValue(performer)).append("&");
		}
		if (Utils.isNotEmpty(encounter)) {
			uriBuilder.append("encounter=").append(encodeQueryValue(encounter)).append("&");
		}
		if (Utils.isNotEmpty(location)) {
			uriBuilder.append("location=").append(encodeQueryValue(location)).append("&");
		}
		// fromDate and toDate both become the "date" parameter with "ge" and "le" kept outside the
		// encoded value, so both bounds form a range: "date=geX&date=leY".
		if (Utils.isNotEmpty(fromDate)) {
			uriBuilder.append("date=ge").append(encodeQueryValue(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("date=le").append(encodeQueryValue(toDate)).append("&");
		}

		// Every filter ends with "&", so this last parameter closes the query without a trailing
		// separator. With no filters the URL is FHIR_CONTEXT + "/Procedure?_pretty=false".
		// Example: patient "p1" and fromDate X give "...?patient=p1&date=geX&_pretty=false".
		uriBuilder.append("_pretty=false");
		// The empty list is put before the GET, so a list is already under KEY when the response
		// arrives. This is the same KEY that processResponse passes on and transformResponse
		// reads.
		requestObject.getLocalStore().put(KEY, new ArrayList<>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	private static String encodeQueryValue(String value) {
		try {
			// Form encoding turns a space into "+", which a query string accepts as a space. For
			// example "a b&c" becomes "a+b%26c", so a value cannot add extra parameters.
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
		// Do nothing here
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// When the final response already equals the BR status code, ignoring case, it is kept
			// as it is and no mapping happens.
			if(!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				List<PxProcedure> procedureList = new ArrayList<>();
				List<Bundle.Entry> entryList = (List<Bundle.Entry>)requestObject.getLocalStore().get(KEY);
			
				// Each entry's resource is cast to Procedure and converted into a new PxProcedure,
				// keeping bundle order. An empty list yields an SCS reply with an empty list.
				entryList.forEach(entry -> {
					Procedure procedure = (Procedure) entry.getResource();
					PxProcedure pxProcedure = new PxProcedure();
					ProcedureResource.generateProcedurePojo(pxProcedure, procedure);
					procedureList.add(pxProcedure);
				});
				
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, procedureList)));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

}
