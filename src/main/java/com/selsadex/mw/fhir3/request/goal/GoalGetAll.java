/*
 * Searches Goals on the FHIR server by filling in the hooks of Fhir3RequestFlow. callAPI turns up
 * to six optional request parameters into a query string and seeds the local store under KEY with
 * an empty entry list before calling processGETRequest. processResponse passes the reply, KEY and
 * FHIR_CONTEXT to processResponseForGetAllBundles. transformResponse then writes the list found
 * under KEY to the final response as JSON. The transformRequest and filterResult hooks pass the
 * request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.goal;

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

public class GoalGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(GoalGetAll.class);
	
	private static final String URI = "/Goal?";
	/**
	 * Local-store key shared by callAPI, processResponseForGetAllBundles and transformResponse for
	 * the entry list.
	 */
	private static final String KEY = "GoalGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		//ADD CODE TO TRANSFORM REQUEST IF NEEDED
		callBack.handle(new AsyncResultImpl<>(requestObject) );	
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		// The base ends in "?", so the first appended parameter needs no separator of its own.
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);	
		String patientId = request.getParam("patient");
		String category = request.getParam("category");
		String status = request.getParam("status");
		String subject = request.getParam("subject");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		// Each non-empty parameter is added as name=value followed by "&". Empty or missing ones
		// are skipped, and the parameters always appear in this fixed order.
		if(Utils.isNotEmpty(patientId)) {
			uriBuilder.append("patient=").append(encode(patientId)).append("&");
		}
		if(Utils.isNotEmpty(category)) {
			uriBuilder.append("category=").append(encode(category)).append("&");
		}
		if(Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encode(status)).append("&");
		}
		if(Utils.isNotEmpty(subject)) {
			uriBuilder.append("subject=").append(encode(subject)).append("&");
		}
		if(Utils.isNotEmpty(fromDate)) {
			// fromDate and toDate both map to targetdate, with "ge" and "le" written raw before
			// the encoded value. Giving both sends two targetdate parameters that bound a range.
			uriBuilder.append("targetdate=ge").append(encode(fromDate)).append("&");
		}
		if(Utils.isNotEmpty(toDate)) {
			uriBuilder.append("targetdate=le").append(encode(toDate)).append("&");
		}
		// Always added last, so the trailing "&" of the last filter never dangles. For example,
		// patient=12 and status "in progress" give FHIR_CONTEXT +
		// "/Goal?patient=12&status=in+progress&_pretty=true", and with no filters the query is
		// just "_pretty=true".
		uriBuilder.append("_pretty=true");
		// The list is put in place before the request is sent, so transformResponse finds a list
		// under KEY. If that list is still empty, Gson writes "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest( uriBuilder.toString() ,requestObject, callBack );
	}

	/**
	 * Plain form encoding is used here: in a query string, a "+" for a space is the usual form
	 * convention. Unlike the path encoder, this method therefore does not replace "+" with %20.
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
			// The cast is unchecked. It relies on KEY holding the List that callAPI put there.
			List<Bundle.Entry> entryList = (List<Bundle.Entry>)(requestObject.getLocalStore().get(KEY));
			// A final response equal to the BR status code (case ignored) is kept as it is. Any
			// other value, including null, since equalsIgnoreCase(null) is false, is replaced by
			// the entry list.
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
