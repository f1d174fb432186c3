package com.selsadex.mw.fhir3.request.questionnaireresponse;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Get all QuestionnaireResponse resources from FHIR API.
 *
 */
public class QuestionnaireResponseGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuestionnaireResponseGetAll.class);
	/**
	 * Ends in "?" so that filters can be appended directly.
	 */
	private static final String URI = "/QuestionnaireResponse?";
	private static final String KEY = "QuestionnaireResponseGetAll";

	@Override
	protected void transformRequest(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject requestObject, final Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder params = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		String questionnaire = request.getParam("questionnaire");
		String author = request.getParam("author");
		String patient = request.getParam("patient");
		String subject = request.getParam("subject");
		String encounter = request.getParam("encounter");
		String source = request.getParam("source");
		String status = request.getParam("status");

		// Each filter is added only when it is non-empty. Each one ends with "&", which the final
		// _pretty parameter closes off.
		if (Utils.isNotEmpty(fromDate)) {
			// fromDate and toDate both map to "authored", not "date". The "ge" and "le" prefixes
			// are appended unencoded and only the value is encoded. Together they bound a range,
			// as in "authored=geX&authored=leY&".
			params.append("authored=ge").append(encode(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			params.append("authored=le").append(encode(toDate)).append("&");
		}
		// The remaining parameters pass through under their own names with encoded values. For
		// example, patient "p 1" becomes "patient=p+1&".
		if (Utils.isNotEmpty(questionnaire)) {
			params.append("questionnaire=").append(encode(questionnaire)).append("&");
		}
		if (Utils.isNotEmpty(author)) {
			params.append("author=").append(encode(author)).append("&");
		}
		if (Utils.isNotEmpty(patient)) {
			params.append("patient=").append(encode(patient)).append("&");
		}
		if (Utils.isNotEmpty(subject)) {
			params.append("subject=").append(encode(subject)).append("&");
		}
		if (Utils.isNotEmpty(encounter)) {
			params.append("encounter=").append(encode(encounter)).append("&");
		}
		if (Utils.isNotEmpty(source)) {
			params.append("source=").append(encode(source)).append("&");
		}
		if (Utils.isNotEmpty(status)) {
			params.append("status=").append(encode(status)).append("&");
		}

		// Always appended last, so the query never ends in a dangling "&". With no filters the
		// request is just "/QuestionnaireResponse?_pretty=true".
		params.append("_pretty=true");

		// For getAll , lets make our local Bundle List our usual ArrayList
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());

		// Sent only after the empty entry list is seeded under KEY. transformResponse casts
		// whatever is stored there to List<Bundle.Entry>.
		processGETRequest(params.toString(), requestObject, callBack);
	}

	/**
	 * There is no null check here, and URLEncoder throws NullPointerException on null. Callers
	 * must pass only values that passed Utils.isNotEmpty.
	 */
	private static String encode(final String value) {
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(final Buffer buffer, final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(final RequestObject requestObject, final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// Gson writes the entry list as a JSON array, so a seeded list that is still empty
			// gives "[]"; a BR final response is kept. A stored value that is not a list throws
			// ClassCastException, which is caught below and reported as a failed result.
			@SuppressWarnings("unchecked")
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

}
