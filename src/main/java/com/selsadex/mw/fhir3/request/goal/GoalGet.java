/*
 * Fetches one Goal by id from the FHIR server by filling in the hooks of Fhir3RequestFlow. callAPI
 * builds the path from the id request parameter and passes it to processGETRequest.
 * processResponse hands the reply to processResponseForGetResource under KEY, and
 * transformResponse reads the object stored under that same key and writes it out as JSON. The
 * transformRequest and filterResult hooks pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.goal;

import ca.uhn.fhir.model.dstu2.resource.Goal;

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

public class GoalGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(GoalGet.class);
	
	private static final String URI = "/Goal/";
	/**
	 * Local-store key given to processResponseForGetResource and read back in transformResponse,
	 * so both places must use the same string.
	 */
	private static final String KEY = "GoalGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		//ADD CODE TO TRANSFORM REQUEST IF NEEDED
		callBack.handle(new AsyncResultImpl<>(requestObject) );	
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// If the id parameter is absent, String.valueOf yields the text "null", so the path ends
		// in /Goal/null.
		String uriString = StaticVariable.FHIR_CONTEXT + URI+ encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
		processGETRequest( uriString ,requestObject, callBack );	
	}

	/**
	 * URLEncoder form-encodes and turns spaces into "+", which a path would keep as a literal
	 * plus, so each "+" becomes %20. A real plus in the input is already %2B and is left alone, so
	 * "a b/c" gives "a%20b%2Fc".
	 */
	private static String encodePathSegment(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only wraps the checked exception as
			// an unchecked one.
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
			Goal goal = (Goal)(requestObject.getLocalStore().get(KEY));
			// When nothing is stored under KEY, the final response keeps whatever value it already
			// had.
			if (null != goal) {
				requestObject.setFinalRespose( (new Gson()) .toJson(goal) );
			}
			callBack.handle(new AsyncResultImpl<>(requestObject) );	
		}catch(Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			// The exception is passed to the callback together with the request object, after it
			// has been logged.
			callBack.handle(new AsyncResultImpl<>( requestObject,  e));
		}
	}
}
