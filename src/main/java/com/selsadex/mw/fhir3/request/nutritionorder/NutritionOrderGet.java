/*
 * Fetches one nutrition order by id from the FHIR server and returns it as JSON through the steps
 * of Fhir3RequestFlow. callAPI puts the encoded id after "/NutritionOrder/" and sends it with
 * processGETRequest. processResponse gives the reply to processResponseForGetResource under KEY.
 * transformResponse reads the object stored under that key and writes it as the final response
 * with Gson. The request and filter steps pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.nutritionorder;

import ca.uhn.fhir.model.dstu2.resource.NutritionOrder;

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
 * Finds nutrition order by ID at the server and returns the results as server response
 */
public class NutritionOrderGet extends Fhir3RequestFlow {
	private static final Logger LOGGER = LoggerFactory.getLogger(NutritionOrderGet.class);
	
	private static final String URI = "/NutritionOrder/";
	/**
	 * Local-store key that links processResponse to transformResponse; changing it in one place
	 * alone leaves transformResponse with nothing to read.
	 */
	private static final String KEY = "NutritionOrderGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		/* Do nothing at this stage */
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// A missing id parameter becomes the text "null" through String.valueOf, so it is sent as
		// the path "/NutritionOrder/null". An id "x y" is sent as "/NutritionOrder/x%20y".
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
		processGETRequest(uriString, requestObject, callBack);
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}
	
	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		/* Not applicable in this case */
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			NutritionOrder nutritionOrder = (NutritionOrder) requestObject.getLocalStore().get(KEY);
			// Nothing stored under KEY keeps the NF final response. A wrong type throws and is
			// reported through the catch.
			if (null != nutritionOrder) {
				requestObject.setFinalRespose(new Gson().toJson(nutritionOrder));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		}
		catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * Encodes one path segment. After form encoding, any '+' left in the result stands for a
	 * space, because a literal '+' has already become %2B, so it is rewritten as %20.
	 */
	private static String encodePathSegment(String value) {
		try {
			String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			// A bare "." or ".." segment would be taken as a path step, and URLEncoder does not
			// escape dots. Replacing them with %2E turns "." into "%2E" while ids that merely
			// contain dots keep them.
			if (".".equals(encoded) || "..".equals(encoded)) {
				encoded = encoded.replace(".", "%2E");
			}
			return encoded;
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
