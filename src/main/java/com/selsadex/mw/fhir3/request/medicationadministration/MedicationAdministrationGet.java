/*
 * Reads one MedicationAdministration by the request's id parameter, as the step methods of a
 * Fhir3RequestFlow. callAPI builds the resource path and passes it to the inherited GET helper.
 * processResponse hands the body to the shared single-resource parser with KEY, and
 * transformResponse reads back what sits under that same KEY in the request's local store and
 * turns it into the JSON reply. transformRequest and filterResult pass the request on unchanged.
 */
package com.selsadex.mw.fhir3.request.medicationadministration;

import ca.uhn.fhir.model.dstu2.resource.MedicationAdministration;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MedicationAdministrationGet extends Fhir3RequestFlow {
	private static final io.vertx.core.logging.Logger LOGGER = LoggerFactory.getLogger(MedicationAdministrationGet.class);

	private static final String URI = "/MedicationAdministration/";
	private static final String KEY = "MedicationAdministrationGet";

	/**
	 * Percent-encodes a value with URLEncoder, so "a b/c" becomes "a+b%2Fc"; null comes back as
	 * null. The catch only wraps the checked exception, since UTF-8 is a charset every Java
	 * platform must support.
	 */
	private static String encode(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		// The id is encoded so characters such as '/' or '?' in it cannot change the path or start
		// a query.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
		
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// KEY must match the key given to processResponseForGetResource; a stored value of
			// another type makes this cast throw, which the catch below turns into a failed
			// result.
			MedicationAdministration medicationadministration = (MedicationAdministration) requestObject.getLocalStore().get(KEY);
			// With nothing stored under KEY, the final response keeps whatever value it already
			// had.
			if (null != medicationadministration) {
				requestObject.setFinalRespose(new Gson().toJson(medicationadministration));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));			
		}catch(Exception e) {
			// The exception is logged and handed back through the callback instead of being
			// thrown, so the flow receives a failed result carrying it.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
		
		
	}

}
