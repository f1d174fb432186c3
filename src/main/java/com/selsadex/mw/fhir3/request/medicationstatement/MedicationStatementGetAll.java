/*
 * Searches the FHIR server for medication statements that match optional request parameters and
 * returns the matched bundle entries as a JSON array. callAPI turns each non-empty parameter into
 * a search parameter, puts an empty entry list in the local store under KEY, and sends the GET
 * through processGETRequest. processResponse hands the reply to processResponseForGetAllBundles
 * with the same KEY and FHIR_CONTEXT. transformResponse serializes the list found under KEY unless
 * the final response already holds the BR status code.
 */
package com.selsadex.mw.fhir3.request.medicationstatement;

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

/**
 * Finds all medication statements at the server and returns the results as server response
 */
public class MedicationStatementGetAll extends Fhir3RequestFlow {
	private static final Logger LOGGER = LoggerFactory.getLogger(MedicationStatementGetAll.class);
	
	private static final String URI = "/MedicationStatement?";
	/**
	 * Key of the entry list in the local store; callAPI, processResponse and transformResponse all
	 * depend on using this one value.
	 */
	private static final String KEY = "MedicationStatementGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		/* Do nothing at this stage */
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		String uriString;
		// Each appended parameter ends with '&', and _pretty=true is always appended last, so the
		// query never ends in a dangling separator. Example: patient "p 1" and status "active"
		// give FHIR_CONTEXT + "/MedicationStatement?patient=p+1&status=active&_pretty=true".
		StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		String patient = request.getParam("patient");
		String code = request.getParam("code");
		String source = request.getParam("source");
		String medication = request.getParam("medication");
		String status = request.getParam("status");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		
		// Parameters that Utils.isNotEmpty rejects are left out entirely. The order of these
		// checks sets the order in the query, with code placed ahead of patient.
		if (Utils.isNotEmpty(code)) {
			uri.append("code").append("=").append(encodeQueryValue(code)).append("&");
		}

		if (Utils.isNotEmpty(patient)) {
			uri.append("patient").append("=").append(encodeQueryValue(patient)).append("&");
		}
		
		if (Utils.isNotEmpty(source)) {
			uri.append("source").append("=").append(encodeQueryValue(source)).append("&");
		}
		
		if (Utils.isNotEmpty(medication)) {
			uri.append("medication").append("=").append(encodeQueryValue(medication)).append("&");
		}
		
		if (Utils.isNotEmpty(status)) {
			uri.append("status").append("=").append(encodeQueryValue(status)).append("&");
		}
		
		if (Utils.isNotEmpty(fromDate)) {
			// fromDate and toDate both map to effectivedate, and sent together as two parameters
			// they bound a range. The prefix is encoded along with the value, so fromDate "X"
			// gives "effectivedate=geX".
			uri.append("effectivedate").append("=").append(encodeQueryValue("ge" + fromDate)).append("&");
		}
		
		// Only the value passes through encodeQueryValue, so characters such as ':' are escaped:
		// toDate "10:30" goes out as effectivedate=le10%3A30.
		if (Utils.isNotEmpty(toDate)) {
			uri.append("effectivedate").append("=").append(encodeQueryValue("le" + toDate)).append("&");
		}
		
		uri.append("_pretty=true");
		
		uriString = uri.toString();
		// The list is stored before the GET is sent, so a list is already under KEY when the reply
		// is processed. If it is still empty at the end, transformResponse returns "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriString, requestObject, callBack);
	}
	
	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		/* Not applicable in this case */
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// A final response equal to the BR status code, ignoring case, is kept as the reply.
			// Any other value is replaced by the entry list as JSON, and that includes null,
			// because equalsIgnoreCase(null) is false.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));	
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		}
		catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * Form-encodes a query value in UTF-8. Spaces become '+', and '&' and '=' are escaped, so a
	 * value such as "a&b" arrives as the single value "a%26b" rather than splitting into another
	 * parameter. UTF-8 is always supported, so the catch only satisfies the checked exception.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
