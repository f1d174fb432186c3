/*
 * Fetches one Questionnaire by id through the Fhir3RequestFlow step methods. callAPI builds the
 * resource path from the request's "id" parameter and issues a GET. processResponse hands the body
 * to processResponseForGetResource under KEY, and transformResponse reads that same local-store
 * key to turn the stored Questionnaire into the JSON final response. The request and filter steps
 * pass the RequestObject through unchanged.
 */
package com.selsadex.mw.fhir3.request.questionnaire;

import ca.uhn.fhir.model.dstu2.resource.Questionnaire;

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
import java.nio.charset.StandardCharsets;

/**
 * Get {@link Questionnaire} by id.
 */
public class QuestionnaireGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(QuestionnaireGet.class);
	private static final String URI = "/Questionnaire/";
	/**
	 * Local-store key that processResponse passes to the response helper and that
	 * transformResponse reads back, so the two steps must keep using the same value.
	 */
	private static final String KEY = "QuestionnaireGet";

	@Override
	protected void transformRequest(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject requestObject, final Handler<AsyncResult<RequestObject>> callBack) {
		String id = requestObject.getRequest().getParam("id");
		// URI ends in a slash, so the encoded id becomes a single path segment, and characters
		// such as '/' are escaped rather than adding segments.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(id);
		processGETRequest(uriString, requestObject, callBack);

	}

	/**
	 * Form-encodes in UTF-8; for example "a b/1" becomes "a+b%2F1". A null id returns null instead
	 * of reaching URLEncoder, which would throw on it.
	 */
	private static String encode(final String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(final Buffer buffer, final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(final RequestObject requestObject, final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// A stored value of another type throws ClassCastException, which is caught below and
			// reported as a failed result. A missing value keeps the NF.
			Questionnaire questionnaire = (Questionnaire) requestObject.getLocalStore().get(KEY);
			if (null != questionnaire) {
				requestObject.setFinalRespose(new Gson().toJson(questionnaire));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

}
