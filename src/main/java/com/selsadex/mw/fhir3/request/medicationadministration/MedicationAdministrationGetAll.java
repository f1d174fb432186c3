/*
 * Runs a MedicationAdministration search: filters taken from the incoming request's query
 * parameters are encoded into a search URI, and the entries of the returned bundles are gathered
 * in a list of Bundle.Entry kept in the request's local store under KEY. callAPI seeds that list
 * and then calls processGETRequest, processResponse gives each body, KEY and the FHIR context to
 * the shared bundle helper, and transformResponse serializes the list as the JSON reply.
 * transformRequest and filterResult pass the request through unchanged.
 */
package com.selsadex.mw.fhir3.request.medicationadministration;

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
import io.vertx.core.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MedicationAdministrationGetAll extends Fhir3RequestFlow {
	private static final io.vertx.core.logging.Logger LOGGER = LoggerFactory.getLogger(MedicationAdministrationGetAll.class);

	private static final String URI = "/MedicationAdministration?";
	private static final String KEY = "MedicationAdministrationGetAll";

	/**
	 * Same encoding as the single-resource readers: "A 1" becomes "A+1", null stays null, and the
	 * checked exception cannot occur for UTF-8.
	 */
	private static String encode(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		
		// The base ends in '?', so each filter below appends "name=value&" and the last '&' is
		// absorbed by the closing _pretty=true; with no filters the query is just "_pretty=true".
		StringBuilder uriString = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		// Filters that fail Utils.isNotEmpty add nothing, and those present appear in the order of
		// the checks below, so code=X with patient=7 yields "code=X&patient=7&_pretty=true".
		String code = request.getParam("code");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		String practitioner = request.getParam("practitioner");
		String prescription = request.getParam("prescription");
		String patient = request.getParam("patient");
		String medication = request.getParam("medication");
		String encounter = request.getParam("encounter");
		String device = request.getParam("device");
		String notgiven = request.getParam("notgiven");
		String status = request.getParam("status");
		
		if(Utils.isNotEmpty(code))
			uriString.append("code=").append(encode(code)).append("&");
		
		// Only the value is encoded, not the ge or le prefix; when both dates are given, two
		// effectivetime parameters form an inclusive range.
		if(Utils.isNotEmpty(fromDate))
			uriString.append("effectivetime=ge").append(encode(fromDate)).append("&");
		
		if(Utils.isNotEmpty(toDate))
			uriString.append("effectivetime=le").append(encode(toDate)).append("&");
		
		if(Utils.isNotEmpty(practitioner))
			uriString.append("practitioner=").append(encode(practitioner)).append("&");
		
		if(Utils.isNotEmpty(prescription))
			uriString.append("prescription=").append(encode(prescription)).append("&");
		
		if(Utils.isNotEmpty(patient))
			uriString.append("patient=").append(encode(patient)).append("&");
		
		if(Utils.isNotEmpty(medication))
			uriString.append("medication=").append(encode(medication)).append("&");
		
		if(Utils.isNotEmpty(encounter))
			uriString.append("encounter=").append(encode(encounter)).append("&");
		
		if(Utils.isNotEmpty(device))
			uriString.append("device=").append(encode(device)).append("&");
		
		if(Utils.isNotEmpty(notgiven))
			uriString.append("notgiven=").append(encode(notgiven)).append("&");
		
		if(Utils.isNotEmpty(status))
			uriString.append("status=").append(encode(status)).append("&");
		
		uriString.append("_pretty=true");
		
		// A fresh empty list is stored before the request goes out, so a list already exists under
		// KEY for the response step; if it stays empty the reply is "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriString.toString(), requestObject, callBack);
		
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		
		// Unlike the single-resource read, the bundle helper is also given the FHIR context.
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
			
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// The cast is unchecked: only a stored object that is not a List fails here, and it
			// fails into the catch below.
			List<Bundle.Entry> entryList= (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// A final response equal to ReplyStatus.BR's status code, compared ignoring case, is
			// kept as it is; any other value, null included, is replaced by the JSON of the entry
			// list.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			// Logged and returned through the callback as a failed result rather than thrown.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));						
		}
		
	}

}
