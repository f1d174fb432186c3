/*
 * Searches Provenance resources with up to ten optional filters and replies with every gathered
 * bundle entry as one JSON array. callAPI turns each filter that is given into a query pair,
 * places an empty list under KEY in the local store, and starts the GET. processResponse passes
 * each body with that KEY and the FHIR context to processResponseForGetAllBundles.
 * transformResponse serializes the list it reads back from KEY, so callAPI must have stored it
 * first. The request and filter steps pass the object through.
 */
package com.selsadex.mw.fhir3.request.provenance;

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
 * 
 * 
 *         This Verticle handles a Provenance Get All with Query Parameters
 * 
 * 
 *         The Verticle will keep parsing and populating the resource till the
 *         next URL called from the API is Empty
 * 
 */

public class ProvenanceGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProvenanceGetAll.class);

	private static final String URI = "/Provenance?";

	private static final String KEY = "ProvenanceGetAll";

	/**
	 * Query-value encoding. A space becomes "+", and characters such as "&", "=" and "#" are
	 * percent-encoded, so one value cannot add or end a pair.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Do nothing
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		HttpServerRequest request = requestObject.getRequest();
		// The base is the FHIR context plus "/Provenance?". Every pair added below ends in "&",
		// and the final "_pretty=true" closes the query.
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

		String sigtype = request.getParam("sigtype");
		String agent = request.getParam("agent");
		String entitytype = request.getParam("entitytype");
		String patient = request.getParam("patient");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		String location = request.getParam("location");
		String userid = request.getParam("userid");
		String entity = request.getParam("entity");
		String target = request.getParam("target");

		// Pairs are written in this fixed order, whatever order the request used. For example,
		// agent "a" and patient "p 2" give "?agent=a&patient=p+2&_pretty=true".
		if (Utils.isNotEmpty(sigtype)) {
			uriBuilder.append("sigtype=").append(encode(sigtype)).append("&");
		}

		if (Utils.isNotEmpty(agent)) {
			uriBuilder.append("agent=").append(encode(agent)).append("&");
		}

		if (Utils.isNotEmpty(entitytype)) {
			uriBuilder.append("entitytype=").append(encode(entitytype)).append("&");
		}

		if (Utils.isNotEmpty(patient)) {
			uriBuilder.append("patient=").append(encode(patient)).append("&");
		}

		// fromDate and toDate both go to the "start" parameter, so when both are given the query
		// holds two "start" pairs that bound one range. The "ge" and "le" are literal text; only
		// the date value is encoded.
		if (Utils.isNotEmpty(fromDate)) {
			// Because "ge" and "le" are prefixed before the encoded value, a date given as "X" is
			// sent as "start=geX".
			uriBuilder.append("start=ge").append(encode(fromDate)).append("&");
		}

		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("start=le").append(encode(toDate)).append("&");
		}

		if (Utils.isNotEmpty(location)) {
			uriBuilder.append("location=").append(encode(location)).append("&");
		}

		if (Utils.isNotEmpty(userid)) {
			uriBuilder.append("userid=").append(encode(userid)).append("&");
		}

		if (Utils.isNotEmpty(entity)) {
			uriBuilder.append("entity=").append(encode(entity)).append("&");
		}

		if (Utils.isNotEmpty(target)) {
			uriBuilder.append("target=").append(encode(target)).append("&");
		}

		// Last in every case, so no query ends on "&". With no filters, the URI ends
		// "?_pretty=true".
		uriBuilder.append("_pretty=true");

		List<Bundle.Entry> entryList = new ArrayList<Bundle.Entry>();

		// A new empty list is stored before the request goes out, so transformResponse finds a
		// list under KEY even when nothing is added.
		requestObject.getLocalStore().put(KEY, entryList);

		processGETRequest(uriBuilder.toString(), requestObject, callBack);

	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Do nothing
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// The cast is unchecked; only a stored value that is not a List throws, and that is
			// caught below.
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// equalsIgnoreCase gives false for a null final response, so null is replaced as well.
			// Only a BR status code is kept; any other value is replaced by the list's JSON, which
			// is "[]" when the list is empty.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

}
