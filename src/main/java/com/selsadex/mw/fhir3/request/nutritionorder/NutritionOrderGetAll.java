/*
 * Searches the FHIR server for nutrition orders that match optional filters taken from the request
 * and returns the matching bundle entries as a JSON array. callAPI builds the search query, puts
 * an empty entry list in the local store under KEY, and issues the GET through processGETRequest.
 * processResponse forwards the reply to processResponseForGetAllBundles with the same KEY and
 * FHIR_CONTEXT. transformResponse then serializes the list under KEY, except when the final
 * response already equals the BR status code. The request and filter steps do nothing but return
 * the request object.
 */
package com.selsadex.mw.fhir3.request.nutritionorder;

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
 * Finds all nutrition orders at the server and returns the results as server response
 */
public class NutritionOrderGetAll extends Fhir3RequestFlow {
	private static final Logger LOGGER = LoggerFactory.getLogger(NutritionOrderGetAll.class);
	
	private static final String URI = "/NutritionOrder?";
	/**
	 * Key of the entry list in the local store; the value must match across callAPI,
	 * processResponse and transformResponse.
	 */
	private static final String KEY = "NutritionOrderGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		/* Do nothing at this stage */
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		String uriString;
		// The query grows as "name=value&" pairs and always closes with _pretty=true, so no
		// trailing '&' is left. Example: encounter "e1" and status "active" give FHIR_CONTEXT +
		// "/NutritionOrder?encounter=e1&status=active&_pretty=true".
		StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		String patient = request.getParam("patient");
		String encounter = request.getParam("encounter");
		String provider = request.getParam("provider");
		String formula = request.getParam("formula");
		String oraldiet = request.getParam("oraldiet");
		String supplement = request.getParam("supplement");
		String additive = request.getParam("additive");
		String status = request.getParam("status");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		
		// A filter is sent only when Utils.isNotEmpty accepts it. The order of these checks fixes
		// the order in the query, with encounter before patient, then provider, formula, oraldiet,
		// supplement, additive and status.
		if (Utils.isNotEmpty(encounter)) {
			uri.append("encounter").append("=").append(encodeQueryValue(encounter)).append("&");
		}

		if (Utils.isNotEmpty(patient)) {
			uri.append("patient").append("=").append(encodeQueryValue(patient)).append("&");
		}
		
		if (Utils.isNotEmpty(provider)) {
			uri.append("provider").append("=").append(encodeQueryValue(provider)).append("&");
		}
		
		if (Utils.isNotEmpty(formula)) {
			uri.append("formula").append("=").append(encodeQueryValue(formula)).append("&");
		}
		
		if (Utils.isNotEmpty(oraldiet)) {
			uri.append("oraldiet").append("=").append(encodeQueryValue(oraldiet)).append("&");
		}
		
		if (Utils.isNotEmpty(supplement)) {
			uri.append("supplement").append("=").append(encodeQueryValue(supplement)).append("&");
		}
		
		if (Utils.isNotEmpty(additive)) {
			uri.append("additive").append("=").append(encodeQueryValue(additive)).append("&");
		}
		
		if (Utils.isNotEmpty(status)) {
			uri.append("status").append("=").append(encodeQueryValue(status)).append("&");
		}
		
		if (Utils.isNotEmpty(fromDate)) {
			// fromDate and toDate both map to datetime, and sent together as two parameters they
			// bound a range. The prefix is encoded with the value, so toDate "X" gives
			// "datetime=leX".
			uri.append("datetime").append("=").append(encodeQueryValue("ge" + fromDate)).append("&");
		}
		
		// Because the "le" prefix is encoded together with the value, reserved characters in the
		// date are escaped: toDate "10:30" becomes datetime=le10%3A30. Giving both dates adds two
		// datetime parameters, the ge one first.
		if (Utils.isNotEmpty(toDate)) {
			uri.append("datetime").append("=").append(encodeQueryValue("le" + toDate)).append("&");
		}
		
		uri.append("_pretty=true");
		
		uriString = uri.toString();
		// The empty list is in place before the GET goes out, so the response steps find a list
		// under KEY. If nothing is added to it, the reply is "[]".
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
			// equalsIgnoreCase with a null final response is false, so null is replaced by the
			// JSON list. Only a final response matching the BR status code, in any letter case,
			// survives this step.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));	
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		}
		catch (Exception e) {
			// The exception is logged with KEY to show which flow failed, and is then handed to
			// the callback together with the request object.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * Form-encodes a query value in UTF-8: spaces become '+', and '&', '=' and '+' are escaped, so
	 * "a&b" stays one value, "a%26b". The checked exception is wrapped only because the compiler
	 * requires it, since UTF-8 is always present.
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
