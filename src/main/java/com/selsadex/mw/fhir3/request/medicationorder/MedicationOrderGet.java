/*
 * Fetches one MedicationOrder resource by id from the FHIR server and answers with it converted to
 * a PxMedicationOrder in an SCS reply. callAPI builds the read path from the id parameter for
 * processGETRequest. processResponse passes KEY to processResponseForGetResource, and
 * transformResponse reads the MedicationOrder under that same KEY from the local store.
 * transformRequest and filterResult forward the RequestObject untouched.
 */
package com.selsadex.mw.fhir3.request.medicationorder;

import ca.uhn.fhir.model.dstu2.resource.MedicationOrder;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.MedicationOrderResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxMedicationOrder;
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

public class MedicationOrderGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(MedicationOrderGet.class);
	private static final String URI = "/MedicationOrder/";
	private static final String KEY = "MedicationOrderGet";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		callBack.handle(new AsyncResultImpl<>(requestObject));
		
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
				
		// Encoding keeps the id as a single path segment: an id of 7/x is sent as 7%2Fx.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);

	}

	/**
	 * A null value passes through as null. UTF-8 is a required charset on every Java platform, so
	 * the catch only turns the checked exception into an unchecked one.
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
			MedicationOrder medicationOrder = (MedicationOrder)requestObject.getLocalStore().get(KEY);
			// If no order is stored under KEY, the final response is not set here and the callback
			// still succeeds.
			if(null != medicationOrder){
				PxMedicationOrder pxMedicationOrder = new PxMedicationOrder();
				MedicationOrderResource.generateMedicationOrderPojo(pxMedicationOrder, medicationOrder);
								
				// The POJO is serialized to a string and parsed back into a JsonObject so that it
				// can be placed in the reply object.
				requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxMedicationOrder))).encode());
			}
			
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

}
