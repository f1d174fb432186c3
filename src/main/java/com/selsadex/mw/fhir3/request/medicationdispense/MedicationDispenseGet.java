/*
 * Fetches one MedicationDispense by the request's id parameter through the Fhir3RequestFlow steps.
 * callAPI appends the encoded id to the resource path and issues the GET, processResponse gives
 * the body to the single-resource parser under KEY, and transformResponse turns whatever that key
 * holds in the local store into the JSON reply. The request and filter steps forward the request
 * as it is.
 */
package com.selsadex.mw.fhir3.request.medicationdispense;

import ca.uhn.fhir.model.dstu2.resource.MedicationDispense;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MedicationDispenseGet extends Fhir3RequestFlow {
	private static final io.vertx.core.logging.Logger LOGGER = LoggerFactory.getLogger(MedicationDispenseGet.class);

	private static final String URI = "/MedicationDispense/";
	private static final String KEY = "MedicationDispenseGet";

	/**
	 * URL-encodes a value as UTF-8, so "x y" becomes "x+y"; null returns null. UTF-8 always exists
	 * on a Java platform, so the wrapping exception is not expected to fire.
	 */
	private static String encode(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		// Encoding keeps reserved characters in the id, such as '/', from adding path segments.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
		
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// This reads the same KEY the response step wrote to; a value of another type throws
			// here and ends in the catch.
			MedicationDispense medicationdispense = (MedicationDispense) requestObject.getLocalStore().get(KEY);
			// If nothing was stored, the final response is left as it was.
			if (null != medicationdispense) {
				requestObject.setFinalRespose(new Gson().toJson(medicationdispense));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));			
		}catch(Exception e) {
			// The error is logged and passed to the callback as a failed result carrying the
			// exception.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
		
		
	}

}
