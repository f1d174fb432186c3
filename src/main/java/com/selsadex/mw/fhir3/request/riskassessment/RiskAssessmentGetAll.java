/*
 * Searches RiskAssessment resources by optional filters taken from the incoming request, and
 * answers with the collected bundle entries as a JSON array. callAPI turns each non-empty filter
 * into a search parameter, puts an empty entry list into the local store under KEY, and sends the
 * GET through processGETRequest. processResponse hands the body and the same KEY to
 * processResponseForGetAllBundles, and transformResponse serializes whatever list sits under that
 * KEY. transformRequest and filterResult return the request object untouched.
 */
package com.selsadex.mw.fhir3.request.riskassessment;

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

public class RiskAssessmentGetAll extends Fhir3RequestFlow {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(RiskAssessmentGetAll.class);
	private static final String URI = "/RiskAssessment?";
	private static final String KEY = "RiskAssessmentGetAll";
	

	@Override
	protected void transformRequest(final RequestObject requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject  requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		final HttpServerRequest request = requestObject.getRequest();
		// The query begins right after the '?' in URI, and each filter adds "name=value&". The
		// closing _pretty=true therefore absorbs the last '&'. For example, encounter=e1 and
		// subject "s 1" give "/RiskAssessment?encounter=e1&subject=s%201&_pretty=true".
		final StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		final String patientId = request.getParam("patient");
		final String encounter = request.getParam("encounter");
		final String condition = request.getParam("condition");
		final String performer = request.getParam("performer");
		final String method = request.getParam("method");
		final String subject = request.getParam("subject");
		final String fromDate = request.getParam("fromDate");
		final String toDate = request.getParam("toDate");
		// Filters go out in this fixed order, encounter before patient, regardless of how the
		// request listed them. A filter that fails Utils.isNotEmpty is omitted entirely.
		if(Utils.isNotEmpty(encounter)) {
			uriBuilder.append("encounter=").append(encode(encounter)).append("&");
		}
		if(Utils.isNotEmpty(patientId)) {
			uriBuilder.append("patient=").append(encode(patientId)).append("&");
		}
		if(Utils.isNotEmpty(condition)) {
			uriBuilder.append("condition=").append(encode(condition)).append("&");
		}
		if(Utils.isNotEmpty(performer)) {
			uriBuilder.append("performer=").append(encode(performer)).append("&");
		}
		if(Utils.isNotEmpty(method)) {
			uriBuilder.append("method=").append(encode(method)).append("&");
		}
		if(Utils.isNotEmpty(subject)) {
			uriBuilder.append("subject=").append(encode(subject)).append("&");
		}
		// The date bounds become two "date" parameters. Their literal "ge" and "le" prefixes are
		// not encoded, and setting both gives a range.
		if(Utils.isNotEmpty(fromDate)){
			uriBuilder.append("date=ge").append(encode(fromDate)).append("&");
		}
		if(Utils.isNotEmpty(toDate)){
			uriBuilder.append("date=le").append(encode(toDate)).append("&");
		}
		uriBuilder.append("_pretty=true");
		// Seeding the list before the GET means transformResponse always finds a list under KEY,
		// even when nothing is added. A list with no entries serializes as "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	/**
	 * No null check is needed here, since only values that passed Utils.isNotEmpty reach it. A '+'
	 * in the input is encoded as %2B before the swap, so only spaces become %20.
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
			// When the final response already holds the BR status code, compared
			// case-insensitively, it is kept and the list is not written. A null final response
			// does not match, so the list is serialized.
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
