/*
 * Fetches one Practitioner resource by the id request parameter and returns it converted to the
 * PxPractitioner model inside an SCS reply object. callAPI sends a GET for
 * FHIR_CONTEXT/Practitioner/{id} through the inherited processGETRequest, and processResponse
 * hands the buffer and KEY to processResponseForGetResource. transformResponse reads the
 * Practitioner under KEY from the local store and converts it. transformRequest and filterResult
 * pass the request object through unchanged.
 */
package com.selsadex.mw.fhir3.request.practitioner;

import ca.uhn.fhir.model.dstu2.resource.Practitioner;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.PractitionerResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxPractitioner;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PractitionerGet extends Fhir3RequestFlow{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PractitionerGet.class);
	private static final String URI = "/Practitioner/";
	private static final String KEY = "PractitionerGet";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// A missing id makes encode return null, which is appended as "null".
		String uriString = StaticVariable.FHIR_CONTEXT+URI+encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			Practitioner practitioner = (Practitioner) requestObject.getLocalStore().get(KEY);
			// When nothing is stored under KEY, the final response is left untouched and the flow
			// still reports success.
			if(null!=practitioner){
				PxPractitioner pxPractitioner = new PxPractitioner();
				// generatePractitionerPojo is given the empty POJO and the fetched resource; its
				// return value is not used, so the POJO is read after the call.
				PractitionerResource.generatePractitionerPojo(pxPractitioner, practitioner);
				// The POJO goes through Json.encode into a JsonObject so that the reply carries a
				// JSON object; the whole reply is then encoded to a string.
				requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxPractitioner))).encode());
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}",e,KEY);	
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * UTF-8 URL encoding with '+' turned into %20, so "a b" becomes a%20b. null comes back as
	 * null, and the checked exception is rethrown unchecked.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	

}
