/*
 * Searches ReferralRequest resources using optional query parameters from the incoming request,
 * and returns the found bundle entries as a JSON array. callAPI copies each non-empty parameter
 * into a FHIR search URL, puts an empty entry list in the local store under KEY, and issues the
 * GET through the inherited helper. processResponse passes the body and the same KEY to
 * processResponseForGetAllBundles, and transformResponse serializes the list found under KEY.
 * transformRequest and filterResult pass the request object through unchanged.
 */
package com.selsadex.mw.fhir3.request.referral;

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

public class ReferralRequestGetAll extends Fhir3RequestFlow {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ReferralRequestGetAll.class);
	private static final String URI = "/ReferralRequest?";
	private static final String KEY = "ReferralRequestGetAll";
	

	@Override
	protected void transformRequest(final RequestObject requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject  requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		// URI ends in '?' and every appended parameter ends in '&', so the fixed _pretty=true at
		// the end closes the query without a dangling separator. With patient=123 and
		// status=active the result is FHIR_CONTEXT +
		// "/ReferralRequest?patient=123&status=active&_pretty=true", and with no parameters it is
		// "?_pretty=true".
		final StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		final HttpServerRequest request = requestObject.getRequest();
		final String patientId = request.getParam("patient");
		final String requester = request.getParam("requester");
		final String recipient = request.getParam("recipient");
		final String specialty = request.getParam("specialty");
		final String priority = request.getParam("priority");
		final String type = request.getParam("type");
		final String status = request.getParam("status");
		final String fromDate = request.getParam("fromDate");
		final String toDate = request.getParam("toDate");
		// Parameters are written in this fixed order whatever their order in the incoming request.
		// Any parameter that fails Utils.isNotEmpty is left out of the query.
		if(Utils.isNotEmpty(patientId)) {
			uriBuilder.append("patient=").append(encode(patientId)).append("&");
		}
		if(Utils.isNotEmpty(requester)) {
			uriBuilder.append("requester=").append(encode(requester)).append("&");
		}
		if(Utils.isNotEmpty(recipient)) {
			uriBuilder.append("recipient=").append(encode(recipient)).append("&");
		}
		if(Utils.isNotEmpty(specialty)) {
			uriBuilder.append("specialty=").append(encode(specialty)).append("&");
		}
		if(Utils.isNotEmpty(type)) {
			uriBuilder.append("type=").append(encode(type)).append("&");
		}
		if(Utils.isNotEmpty(priority)) {
			uriBuilder.append("priority=").append(encode(priority)).append("&");
		}
		if(Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encode(status)).append("&");
		}
		// fromDate and toDate both become "date" parameters. The "ge" and "le" prefixes are
		// written unencoded ahead of the encoded value, so setting both gives a range.
		if(Utils.isNotEmpty(fromDate)){
			uriBuilder.append("date=ge").append(encode(fromDate)).append("&");
		}
		if(Utils.isNotEmpty(toDate)){
			uriBuilder.append("date=le").append(encode(toDate)).append("&");
		}
		uriBuilder.append("_pretty=true");
		// The list is stored before the request is sent, so transformResponse finds a list under
		// KEY even when no entry is added. An empty list serializes as "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	/**
	 * This encoder has no null check, and each caller only passes a value that has passed
	 * Utils.isNotEmpty. The '+' to %20 swap makes spaces path-style, so "a b" becomes "a%20b".
	 */
	private static String encode(final String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(final Buffer response, final RequestObject  requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(response, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(final RequestObject  requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));		
	}

	@Override
	protected void transformResponse(final RequestObject  requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		try {
			final List<Bundle.Entry> entryList = 
					(List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// A final response equal to the BR status code, compared without case, is kept rather
			// than overwritten by the list. A null final response does not match, so the list is
			// serialized in that case.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		}catch(Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}
}
