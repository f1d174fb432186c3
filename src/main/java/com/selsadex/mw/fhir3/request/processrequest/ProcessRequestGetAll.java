/*
 * Searches ProcessRequest resources with up to three optional filters (provider, organization and
 * action) and replies with the collected bundle entries as one JSON array. Before starting the
 * GET, callAPI puts a fresh empty list in the local store under KEY. processResponse hands each
 * body to processResponseForGetAllBundles with that same KEY and the FHIR context.
 * transformResponse reads the list back from KEY, so it relies on callAPI having stored it first.
 */
package com.selsadex.mw.fhir3.request.processrequest;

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
 *         This Verticle handles a ProcessRequest Get All with Query
 *         Parameters
 * 
 * 
 *         The Verticle will keep parsing and populating the resource till the
 *         next URL called from the API is Empty
 * 
 */

public class ProcessRequestGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessRequestGetAll.class);

	private static final String URI = "/ProcessRequest?";

	private static final String KEY = "ProcessRequestGetAll";

	/**
	 * Query-string encoding: a space stays "+", which query parsing reads back as a space. A "&"
	 * becomes "%26", so a value such as "a&b" cannot open a new pair.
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
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

		String provider = request.getParam("provider");
		String organization = request.getParam("organization");
		String action = request.getParam("action");

		// Each filter that is given ends with "&", and "_pretty=true" always comes last, so the
		// URI never ends on a bare separator. For example, provider "x y" with action "z" gives
		// "?provider=x+y&action=z&_pretty=true".
		if (Utils.isNotEmpty(provider)) {
			uriBuilder.append("provider=").append(encode(provider)).append("&");
		}

		if (Utils.isNotEmpty(organization)) {
			uriBuilder.append("organization=").append(encode(organization)).append("&");
		}

		if (Utils.isNotEmpty(action)) {
			uriBuilder.append("action=").append(encode(action)).append("&");
		}

		uriBuilder.append("_pretty=true");

		List<Bundle.Entry> entryList = new ArrayList<Bundle.Entry>();

		// Replaces anything under KEY with an empty list before the call starts, so
		// transformResponse finds a list even when no entries are added.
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
			// The cast is unchecked: only a value that is not a List fails here, and the element
			// type is never checked.
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// equalsIgnoreCase returns false for a null final response, so a null is overwritten
			// too. Only a BR status code is kept as it is; otherwise the list becomes the reply,
			// and an empty list gives "[]".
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
