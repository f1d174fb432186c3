/*
 * Retrieves a single ProcessResponse by the "id" request parameter and returns it as JSON. callAPI
 * joins the FHIR context, "/ProcessResponse/" and the encoded id, then starts the GET through
 * processGETRequest. processResponse stores the result by way of processResponseForGetResource
 * under KEY. transformResponse takes the value under that KEY and, if one is present, writes it
 * with Gson as the final response. The request and filter steps only pass the object on.
 */
package com.selsadex.mw.fhir3.request.processresponse;

import ca.uhn.fhir.model.dstu2.resource.ProcessResponse;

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
 * @desc This Verticle handles a ProcessResponse Get Request by ID.
 * 
 * 
 */
public class ProcessResponseGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessResponseGet.class);

	private static final String URI = "/ProcessResponse/";

	private static final String KEY = "ProcessResponseGet";

	/**
	 * Encodes for a path segment. After URLEncoder, a space has become "+" and a real "+" has
	 * become "%2B", so replacing "+" with "%20" affects spaces alone. Dots are then written as
	 * "%2E". For example, "x.y z" becomes "x%2Ey%20z".
	 */
	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace(".", "%2E");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this branch should not be
			// reached.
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
		// A missing "id" makes String.valueOf yield the text "null", which is then used as the id
		// segment.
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
			// A value of the wrong type raises ClassCastException, which is caught and passed on
			// as a failure. If nothing is stored, NF is kept.
			ProcessResponse processresponse = (ProcessResponse) requestObject.getLocalStore().get(KEY);
			if (null != processresponse) {
				requestObject.setFinalRespose(new Gson().toJson(processresponse));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}

	}
}
