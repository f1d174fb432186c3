/*
 * Searches HealthcareService resources on the FHIR server by filling in the hooks of
 * Fhir3RequestFlow. callAPI turns seven optional request parameters into a query string, seeds the
 * local store under KEY with an empty entry list and calls processGETRequest. processResponse
 * passes the reply, KEY and FHIR_CONTEXT to processResponseForGetAllBundles. transformResponse
 * serializes the list under KEY as the final response, unless that response is the BR status code.
 * The transformRequest and filterResult hooks pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.healthcareservice;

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

public class HealthcareServiceGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(HealthcareServiceGetAll.class);
	
	private static final String URI = "/HealthcareService?";
	/**
	 * Local-store key that links the list seeded in callAPI, the bundle processing, and
	 * transformResponse.
	 */
	private static final String KEY = "HealthcareServiceGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		//ADD CODE TO TRANSFORM REQUEST IF NEEDED
		callBack.handle(new AsyncResultImpl<>(requestObject) );	
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		// The base already ends in "?", so each appended parameter only needs the "&" that follows
		// it.
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);	
		String servicecategory = request.getParam("servicecategory");
		String servicetype = request.getParam("servicetype");
		String organization = request.getParam("organization");
		String name = request.getParam("name");
		String programname = request.getParam("programname");
		String location = request.getParam("location");
		String characteristic= request.getParam("characteristic");
		// Each non-empty parameter is appended as name=value followed by "&", in this fixed order,
		// and empty or missing ones are skipped. A parameter appears at most once because each is
		// read with getParam.
		if(Utils.isNotEmpty(servicecategory)) {
			uriBuilder.append("servicecategory=").append(encode(servicecategory)).append("&");
		}
		if(Utils.isNotEmpty(servicetype)) {
			uriBuilder.append("servicetype=").append(encode(servicetype)).append("&");
		}
		if(Utils.isNotEmpty(organization)) {
			uriBuilder.append("organization=").append(encode(organization)).append("&");
		}
		if(Utils.isNotEmpty(name)) {
			uriBuilder.append("name=").append(encode(name)).append("&");
		}
		if(Utils.isNotEmpty(programname)) {
			uriBuilder.append("programname=").append(encode(programname)).append("&");
		}
		if(Utils.isNotEmpty(location)) {
			uriBuilder.append("location=").append(encode(location)).append("&");
		}
		if(Utils.isNotEmpty(characteristic)) {
			uriBuilder.append("characteristic=").append(encode(characteristic)).append("&");
		}
		// Always added last, which consumes the trailing "&". For example, name "St Mary" alone
		// gives FHIR_CONTEXT + "/HealthcareService?name=St+Mary&_pretty=true", and with no filters
		// only "_pretty=true" remains.
		uriBuilder.append("_pretty=true");
		// The list is seeded before the request goes out, so transformResponse finds a list under
		// KEY. If no entries are added, Gson writes "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest( uriBuilder.toString() ,requestObject, callBack );
	}

	/**
	 * Query values keep form encoding with "+" for spaces, the usual form convention in a query
	 * string, so there is no %20 replacement here as there is for path segments.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles( buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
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
			// The cast is unchecked. It holds as long as KEY still maps to the List placed there
			// by callAPI.
			List<Bundle.Entry> entryList = (List<Bundle.Entry>)(requestObject.getLocalStore().get(KEY));
			// The entry list replaces the final response unless that response equals the BR status
			// code, compared case-insensitively. A null response does not match, so it gets the
			// list.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose( (new Gson()) .toJson(entryList) );
			}
			callBack.handle(new AsyncResultImpl<>(requestObject) );	
		}catch(Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>( requestObject,  e));
		}
	}
}
