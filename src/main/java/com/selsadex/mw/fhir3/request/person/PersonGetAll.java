/*
 * Searches Person resources by the optional patient, practitioner, relatedperson and name query
 * parameters and returns the matching bundle entries as a JSON array. callAPI builds the search
 * URI, seeds an empty list under KEY in the local store and sends the GET through
 * processGETRequest. processResponse passes each buffer with KEY and the FHIR context to
 * processResponseForGetAllBundles. transformResponse then serializes the list under KEY with Gson,
 * unless the final response already holds the BR status code.
 */
package com.selsadex.mw.fhir3.request.person;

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

public class PersonGetAll extends Fhir3RequestFlow{

	private static final Logger LOGGER = LoggerFactory.getLogger(PersonGetAll.class);	
	private static final String URI = "/Person?";
	private static final String KEY = "PersonGetAll";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		String patientId = request.getParam("patient");
		String practitionerId = request.getParam("practitioner");
		String relatedPerson = request.getParam("relatedperson");
		String name = request.getParam("name");
		// Each filter that passes Utils.isNotEmpty is appended with a trailing '&', so
		// _pretty=true always closes the query. For example, patient=12 and name=Ann Lee give
		// /Person?patient=12&name=Ann%20Lee&_pretty=true, and no filters give
		// /Person?_pretty=true.
		if(Utils.isNotEmpty(patientId)){
			uriBuilder.append("patient=").append(encode(patientId)).append("&");
		} 
		if(Utils.isNotEmpty(practitionerId)){
			uriBuilder.append("practitioner=").append(encode(practitionerId)).append("&");
		}
		if(Utils.isNotEmpty(relatedPerson)){
			uriBuilder.append("relatedperson=").append(encode(relatedPerson)).append("&");
		}
		if(Utils.isNotEmpty(name)){
			uriBuilder.append("name=").append(encode(name)).append("&");
		}
		uriBuilder.append("_pretty=true");
		// The list is put in place before the request is sent; transformResponse casts whatever is
		// under KEY to a list of bundle entries.
		requestObject.getLocalStore().put(KEY, new ArrayList<>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			@SuppressWarnings("unchecked")
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// equalsIgnoreCase is false for a null final response, so a null response is replaced
			// too; only a response equal to the BR code is kept.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}",e,KEY);	
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * Uses the same encoding as the other flows: UTF-8 URL encoding with spaces as %20, so "Ann
	 * Lee" becomes Ann%20Lee, and null is passed through.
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
