/*
 * Searches ProcedureRequest resources on the FHIR server by optional filters and returns the
 * matching Bundle entries serialized with Gson. callAPI reads encounter, patient, orderer,
 * performer and subject from the request, appends each one that is present to the search URL,
 * seeds an empty list under KEY in the local store, and issues the GET. processResponse passes the
 * body and FHIR_CONTEXT to the shared bundle handler under KEY. transformResponse serializes
 * whatever list is stored there. The request and filter steps pass the RequestObject on unchanged.
 */
package com.selsadex.mw.fhir3.request.procedurerequest;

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

public class ProcedureRequestGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcedureRequestGetAll.class);
	private static final String URI = "/ProcedureRequest?";
	private static final String KEY = "ProcedureRequestGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		String encounter = request.getParam("encounter");
		String patientId = request.getParam("patient");
		String orderer = request.getParam("orderer");
		String performer = request.getParam("performer");
		String subject = request.getParam("subject");

		// Each present filter is form-encoded and followed by "&", and those failing
		// Utils.isNotEmpty are not sent. Example: patient "p 1" and orderer "o1" give
		// "patient=p+1&orderer=o1&".
		if (Utils.isNotEmpty(encounter)) {
			uriBuilder.append("encounter=").append(encodeQueryValue(encounter)).append("&");
		}
		if (Utils.isNotEmpty(patientId)) {
			uriBuilder.append("patient=").append(encodeQueryValue(patientId)).append("&");
		}
		if (Utils.isNotEmpty(orderer)) {
			uriBuilder.append("orderer=").append(encodeQueryValue(orderer)).append("&");
		}
		if (Utils.isNotEmpty(performer)) {
			uriBuilder.append("performer=").append(encodeQueryValue(performer)).append("&");
		}
		if (Utils.isNotEmpty(subject)) {
			uriBuilder.append("subject=").append(encodeQueryValue(subject)).append("&");
		}

		// The closing parameter absorbs the last "&" and asks the server for pretty output. With
		// no filters the URL is FHIR_CONTEXT + "/ProcedureRequest?_pretty=true".
		uriBuilder.append("_pretty=true");
		// The list is seeded before the GET so that one is under KEY when the response is
		// processed and transformResponse reads it.
		requestObject.getLocalStore().put(KEY, new ArrayList<>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	private static String encodeQueryValue(String value) {
		try {
			// Every JVM must support UTF-8, so the checked exception is only rethrown unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Do nothing here
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// The list is read before the status check and holds whatever is stored under KEY,
			// starting as the empty list set in callAPI. An empty list serializes to "[]".
			List<Bundle.Entry> entryList = (List<Bundle.Entry>)requestObject.getLocalStore().get(KEY);
			// Entries are serialized exactly as stored, unless the final response is already BR.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// Serialization errors are logged and reported as a failed result, leaving the final
			// response unchanged.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

}
