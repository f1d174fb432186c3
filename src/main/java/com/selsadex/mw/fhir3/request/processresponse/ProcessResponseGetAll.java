/*
 * Queries ProcessResponse resources with up to four optional filters (request, organization,
 * requestprovider and requestorganization) and replies with all gathered bundle entries as a JSON
 * array. callAPI seeds the local store with an empty list under KEY and then issues the GET.
 * processResponse forwards each body and the same KEY, plus the FHIR context, to
 * processResponseForGetAllBundles. transformResponse serializes the list it reads back from KEY,
 * so callAPI must run before it.
 */
package com.selsadex.mw.fhir3.request.processresponse;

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
 *         This Verticle handles a ProcessResponse Get All with Query
 *         Parameters
 * 
 * 
 *         The Verticle will keep parsing and populating the resource till the
 *         next URL called from the API is Empty
 * 
 */

public class ProcessResponseGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessResponseGetAll.class);

	private static final String URI = "/ProcessResponse?";

	private static final String KEY = "ProcessResponseGetAll";

	/**
	 * Encodes a query value. Spaces become "+" and reserved characters such as "&" or "=" are
	 * percent-encoded, so a value never breaks the name=value pairs.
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
		// Do Nothing
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

		// The "request" parameter is read into processRequest and sent under the same name,
		// "request=".
		String processRequest = request.getParam("request");
		String organization = request.getParam("organization");
		String requestprovider = request.getParam("requestprovider");
		String requestorganization = request.getParam("requestorganization");

		// Filters appear in this fixed order, each followed by "&", whatever order the caller
		// used. For example, organization "o" and request "r" give
		// "?request=r&organization=o&_pretty=true".
		if (Utils.isNotEmpty(processRequest)) {
			uriBuilder.append("request=").append(encode(processRequest)).append("&");
		}

		if (Utils.isNotEmpty(organization)) {
			uriBuilder.append("organization=").append(encode(organization)).append("&");
		}

		if (Utils.isNotEmpty(requestprovider)) {
			uriBuilder.append("requestprovider=").append(encode(requestprovider)).append("&");
		}

		if (Utils.isNotEmpty(requestorganization)) {
			uriBuilder.append("requestorganization=").append(encode(requestorganization)).append("&");
		}

		// Always appended last, so the trailing "&" left by any earlier filter is followed by a
		// pair. With no filters, the query is just "_pretty=true".
		uriBuilder.append("_pretty=true");

		List<Bundle.Entry> entryList = new ArrayList<Bundle.Entry>();

		// The list is put in place before the GET starts, so transformResponse finds a list under
		// KEY even if nothing is added to it.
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
			// Unchecked cast: it fails only when the stored value is not a List at all.
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// A null final response does not match BR, because equalsIgnoreCase returns false for
			// null, so it is replaced. Only a BR code survives; otherwise the list becomes the
			// reply, and an empty list gives "[]".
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
