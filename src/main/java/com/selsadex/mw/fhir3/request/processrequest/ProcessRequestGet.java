/*
 * Fetches one ProcessRequest by the "id" parameter of the incoming request and returns it as JSON.
 * callAPI builds the URI from the FHIR context, the resource path and the encoded id, then hands
 * it to processGETRequest. processResponse passes the body to processResponseForGetResource under
 * KEY. transformResponse reads that same KEY back from the local store and serializes what it
 * finds with Gson. The request and filter steps return the object unchanged.
 */
package com.selsadex.mw.fhir3.request.processrequest;

import ca.uhn.fhir.model.dstu2.resource.ProcessRequest;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 
 * @desc This Verticle handles a ProcessRequest Get Request by ID.
 * 
 *
 */
public class ProcessRequestGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessRequestGet.class);

	private static final String URI = "/ProcessRequest/";

	private static final String KEY = "ProcessRequestGet";

	/**
	 * Makes a value fit for one path segment. URLEncoder first turns a literal "+" into "%2B" and
	 * a space into "+", so the later replace only rewrites spaces. Dots, which URLEncoder leaves
	 * alone, become "%2E". For example, "a b.c" gives "a%20b%2Ec" and ".." gives "%2E%2E", which
	 * is not a dot segment.
	 */
	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace(".", "%2E");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wrap into an unchecked exception is
			// not expected to run.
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
		// If the "id" parameter is absent, String.valueOf gives the text "null", and that text is
		// encoded and sent as the segment.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
		processGETRequest(uriString, requestObject, callBack);

	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Do nothing
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// A stored value of another type throws ClassCastException, which is caught below and
			// passed to the callback as a failure. An absent value keeps the NF final response.
			ProcessRequest processrequest = (ProcessRequest) requestObject.getLocalStore().get(KEY);
			if (null != processrequest) {
				requestObject.setFinalRespose(new Gson().toJson(processrequest));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

}
