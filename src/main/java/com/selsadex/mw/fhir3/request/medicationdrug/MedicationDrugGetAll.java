/*
 * Searches Medication resources on the FHIR server by optional filters and answers with a list of
 * PxMedicationDrug objects in an SCS reply. callAPI turns each non-empty request parameter into a
 * query term, seeds an empty entry list in the local store under KEY, and issues the GET.
 * processResponse hands the buffer and KEY to processResponseForGetAllBundles, and
 * transformResponse converts every entry in the list under KEY. transformRequest and filterResult
 * pass the RequestObject on unchanged.
 */
package com.selsadex.mw.fhir3.request.medicationdrug;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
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
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MedicationDrugGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(MedicationDrugGetAll.class);
	private static final String URI = "/Medication?";
	private static final String KEY = "MedicationDrugGetAll";
		
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		final HttpServerRequest request = requestObject.getRequest();
		
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
		uriBuilder.append(URI);
		
		String code = request.getParam("code");
		String manufacturer = request.getParam("manufacturer");
		String ingredient = request.getParam("ingredient");
		String content = request.getParam("content");
		String container = request.getParam("container");
		String form = request.getParam("form");
		
		// Terms follow the order of this if-chain, not the order in which the parameters were
		// read, and each one ends with &. With manufacturer=m1 and form=tablet the query becomes
		// manufacturer=m1&form=tablet& before the closing term.
		if(Utils.isNotEmpty(manufacturer))
			uriBuilder.append("manufacturer=").append(encode(manufacturer)).append("&");
		if(Utils.isNotEmpty(code))
			uriBuilder.append("code=").append(encode(code)).append("&");
		if(Utils.isNotEmpty(ingredient))
			uriBuilder.append("ingredient=").append(encode(ingredient)).append("&");
		if(Utils.isNotEmpty(content))
			uriBuilder.append("content=").append(encode(content)).append("&");
		if(Utils.isNotEmpty(container))
			uriBuilder.append("container=").append(encode(container)).append("&");
		if(Utils.isNotEmpty(form))
			uriBuilder.append("form=").append(encode(form)).append("&");
				
		// This term is always appended last, so the trailing & left by any filter is followed by a
		// term, and a search with no filters still has a query.
		uriBuilder.append("_pretty=false");
		
		// The list is seeded before the request because transformResponse casts and iterates
		// whatever list is stored under KEY.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
	
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
		
	}

	/**
	 * There is no null check here, but every call is guarded by Utils.isNotEmpty. Spaces become +
	 * and reserved characters are percent-encoded.
	 */
	private static String encode(String value) {
		try {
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
		callBack.handle(new AsyncResultImpl<>(requestObject));
		
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		try {
			// When the final response already holds the BR status code, it is kept as it is and no
			// list is built.
			if(!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())){
				
				List<PxMedicationDrug> medicationDrugList = new ArrayList<>();
				List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
				
				entryList.forEach(entry -> {
					PxMedicationDrug pxMedicationDrug = new PxMedicationDrug();
					// Each entry is cast to Medication. An entry of any other type throws, and the
					// catch below reports that as a failed result.
					Medication medication = (Medication)entry.getResource();
					
					MedicationDrugResource.generateMedicationDrugPojo(pxMedicationDrug, medication);
					medicationDrugList.add(pxMedicationDrug);
					
				});
				
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, medicationDrugList)));
			}
			
			callBack.handle(new AsyncResultImpl<>(requestObject));
		
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

}
