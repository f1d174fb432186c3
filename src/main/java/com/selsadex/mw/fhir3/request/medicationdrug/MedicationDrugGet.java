/*
 * Fetches one Medication resource by id from the FHIR server and answers with it converted to a
 * PxMedicationDrug inside an SCS reply. callAPI builds the read path from the request's id
 * parameter and hands it to processGETRequest. processResponse passes KEY to
 * processResponseForGetResource, and transformResponse reads the Medication back from the local
 * store under that same KEY. transformRequest and filterResult pass the RequestObject on
 * unchanged.
 */
package com.selsadex.mw.fhir3.request.medicationdrug;

import ca.uhn.fhir.model.dstu2.resource.Medication;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.MedicationDrugResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxMedicationDrug;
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

public class MedicationDrugGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(MedicationDrugGet.class);
	private static final String URI = "/Medication/";
	/**
	 * Local-store key shared by processResponse and transformResponse; transformResponse finds
	 * nothing if the two ever use different strings.
	 */
	private static final String KEY = "MedicationDrugGet";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		callBack.handle(new AsyncResultImpl<>(requestObject));

	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		// The id is URL-encoded before it is joined to the path, so an id of a b/c becomes a+b%2Fc
		// and cannot add path segments.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);

	}

	/**
	 * Returns null for a null value and otherwise form-encodes with UTF-8. UTF-8 is a required
	 * charset on every Java platform, so the catch only rethrows the checked exception as an
	 * unchecked one.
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
			Medication medication = (Medication)requestObject.getLocalStore().get(KEY);
			// With nothing stored under KEY, the final response is left as it was and the step
			// still reports success.
			if(null != medication){
				PxMedicationDrug pxMedicationDrug = new PxMedicationDrug();
				MedicationDrugResource.generateMedicationDrugPojo(pxMedicationDrug, medication);
				
				requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxMedicationDrug))).encode());
			}
			
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

	

}
