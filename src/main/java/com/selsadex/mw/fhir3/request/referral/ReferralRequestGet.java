/*
 * Fetches one ReferralRequest by the request's "id" parameter and returns it as JSON, by
 * overriding the step hooks of Fhir3RequestFlow. callAPI builds the resource URL and hands it to
 * the inherited GET helper. processResponse gives the body to processResponseForGetResource under
 * KEY, and transformResponse reads the local store under that same KEY, so the two steps must
 * share the constant. transformRequest and filterResult pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.referral;

import ca.uhn.fhir.model.dstu2.resource.ReferralRequest;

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

public class ReferralRequestGet extends Fhir3RequestFlow {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ReferralRequestGet.class);
	private static final String URI = "/ReferralRequest/";
	private static final String KEY = "ReferralRequestGet";
	

	@Override
	protected void transformRequest(final RequestObject requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject  requestObject,
				final Handler<AsyncResult<RequestObject>> callBack) {
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	/**
	 * Percent-encodes the id so it can be used as a path segment, and returns null for a null
	 * value instead of throwing.
	 */
	private static String encode(final String value) {
		if (value == null) {
			return null;
		}
		try {
			// URLEncoder uses form encoding, where a space becomes '+', so swapping to %20 gives
			// path encoding: "a b" becomes "a+b", then "a%20b". A literal '+' is already %2B
			// before the swap and stays as it is.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(final Buffer response, final RequestObject  requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(response, KEY, requestObject, callBack);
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
			// If something other than a ReferralRequest is stored, the cast fails into the catch
			// below. If nothing is stored, the final response is left as it was.
			final ReferralRequest referralRequest = (ReferralRequest) requestObject.getLocalStore().get(KEY);
			if (null != referralRequest) {
				requestObject.setFinalRespose(new Gson().toJson(referralRequest));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		}catch(Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}
}
