/*
 * Fetches one Person resource by the id request parameter from the FHIR server at
 * StaticVariable.FHIR_CONTEXT and returns it as JSON. callAPI builds the resource URI and hands it
 * to the inherited processGETRequest, and processResponse passes the buffer and KEY to
 * processResponseForGetResource. transformResponse reads a Person from the local store under the
 * same KEY and serializes it with Gson, without the reply wrapper the practitioner flows use.
 */
package com.selsadex.mw.fhir3.request.person;

import ca.uhn.fhir.model.dstu2.resource.Person;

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

public class PersonGet extends Fhir3RequestFlow{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PersonGet.class);	
	private static final String URI = "/Person/";
	private static final String KEY = "PersonGet";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// For id "a b" the URI ends in /Person/a%20b.
		String uriString = StaticVariable.FHIR_CONTEXT + URI+encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer,KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			Person person = (Person) requestObject.getLocalStore().get(KEY);
			// With no Person under KEY the final response is left as it was, and the flow still
			// reports success.
			if (null != person) {
				requestObject.setFinalRespose(new Gson().toJson(person));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}",e,KEY);	
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * URL-encodes a value as UTF-8 and turns the form-style '+' for a space into %20. A literal
	 * '+' is already encoded as %2B, so only spaces change. null is returned as null. Every JVM
	 * must support UTF-8, so the checked exception is only rethrown unchecked.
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
