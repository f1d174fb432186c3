/*
 * Fetches one Procedure by id from the FHIR server and returns it as a success reply built from a
 * PxProcedure. The request and filter steps pass the RequestObject on unchanged. callAPI builds
 * the resource URL from the "id" parameter and issues the GET, and processResponse hands the body
 * to the shared single-resource handler under KEY. transformResponse then reads the parsed
 * Procedure back from the local store under that same KEY. Each step reports through the callback
 * it is given, carrying the same RequestObject along.
 */
package com.selsadex.mw.fhir3.request.procedure;

import ca.uhn.fhir.model.dstu2.resource.Procedure;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.ProcedureResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxProcedure;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProcedureGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureGet.class);
	private static final String URI = "/Procedure/";
	private static final String KEY = "ProcedureGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// The id is percent-encoded as one path segment, so characters such as "/" or "?" cannot
		// change the path or start a query.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	private static String encodePathSegment(String value) {
		if (value == null) {
			return null;
		}
		try {
			// URLEncoder uses form encoding, where a space becomes "+", and replacing that gives
			// path encoding. Example: "a b/c" encodes to "a+b%2Fc" and then to "a%20b%2Fc". A
			// literal "+" in the input was already turned into "%2B", so only spaces are affected.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this checked exception is only rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			Procedure procedure = (Procedure) requestObject.getLocalStore().get(KEY);
			// When nothing is stored under KEY, the final response is left as it was and the flow
			// still continues successfully.
			if (null != procedure) {
				PxProcedure pxProcedure = new PxProcedure();
				ProcedureResource.generateProcedurePojo(pxProcedure, procedure);
				// The PxProcedure is encoded to JSON and reparsed into a JsonObject so it can be
				// the payload of an SCS reply, whose encoded form becomes the final response.
				requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxProcedure))).encode());
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

}
