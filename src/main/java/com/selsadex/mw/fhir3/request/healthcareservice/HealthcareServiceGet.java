/*
 * Fetches one HealthcareService by id from the FHIR server by filling in the hooks of
 * Fhir3RequestFlow. callAPI builds the path from the id request parameter for processGETRequest.
 * processResponse passes the reply to processResponseForGetResource under KEY, and
 * transformResponse reads the object stored under that key and serializes it with Gson as the
 * final response. The transformRequest and filterResult hooks pass the request object through
 * unchanged.
 */
package com.selsadex.mw.fhir3.request.healthcareservice;

import ca.uhn.fhir.model.dstu2.resource.HealthcareService;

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

public class HealthcareServiceGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(HealthcareServiceGet.class);
	
	private static final String URI = "/HealthcareService/";
	/**
	 * Local-store key given to processResponseForGetResource and read back in transformResponse,
	 * so both places must use the same string.
	 */
	private static final String KEY = "HealthcareServiceGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		//ADD CODE TO TRANSFORM REQUEST IF NEEDED
		callBack.handle(new AsyncResultImpl<>(requestObject) );	
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// A missing id parameter becomes the text "null" through String.valueOf, giving the path
		// /HealthcareService/null.
		String uriString = StaticVariable.FHIR_CONTEXT + URI+ encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
		processGETRequest( uriString ,requestObject, callBack );	
	}

	/**
	 * URLEncoder form-encodes, so spaces come out as "+", which a path would read as a literal
	 * plus. Replacing each "+" with %20 fixes that, while a real plus stays %2B. For example, "x
	 * y" becomes "x%20y".
	 */
	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is required on every Java platform, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource( buffer, KEY, requestObject, callBack);
	}

	/*
	 * If there is no filter then just call callback handler
	 */
	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject) );		
	}
	
	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		//ADD CODE TO TRANSFORM RESPONSE IF NEEDED
		try {
			HealthcareService healthcareservice = (HealthcareService)(requestObject.getLocalStore().get(KEY));
			// With nothing stored under KEY, the final response is left unchanged.
			if (null != healthcareservice) {
				requestObject.setFinalRespose( (new Gson()) .toJson(healthcareservice) );
			}
			callBack.handle(new AsyncResultImpl<>(requestObject) );	
		}catch(Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			// The exception is handed to the callback together with the request object, after it
			// has been logged.
			callBack.handle(new AsyncResultImpl<>( requestObject,  e));
		}
	}
}
