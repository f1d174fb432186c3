/*
 * Searches MedicationOrder resources with optional filters and asks the server to include
 * referenced resources. It answers with a flat JSON array in which each order's fields are merged
 * with those of its referenced Medication when that Medication is present. callAPI builds the
 * query, seeds an empty entry list under KEY and issues the GET. processResponse passes KEY to
 * processResponseForGetAllBundles, and transformResponse reads the list under the same KEY.
 * transformResponse sorts entries into order and drug maps by resource type, pairs each order with
 * its drug by drug id, and then flattens each pair into one object.
 */
package com.selsadex.mw.fhir3.request.medicationorder;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Medication;
import ca.uhn.fhir.model.dstu2.resource.MedicationOrder;
import ca.uhn.fhir.model.dstu2.valueset.ResourceTypeEnum;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.MedicationDrugResource;
import com.selsadex.mw.fhir3.resource.MedicationOrderResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxMedicationDrug;
import com.selsadex.mw.fhirp.model.PxMedicationOrder;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MedicationOrderGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(MedicationOrderGetAll.class);
	private static final String URI = "/MedicationOrder?";
	/**
	 * Local-store key shared by callAPI, processResponse and transformResponse; all three must
	 * agree on it.
	 */
	private static final String KEY = "MedicationGetAll";
	/**
	 * These property names are used only to nest an order and its drug inside the intermediate
	 * objects.
	 */
	private static final String MEDICATIONORDER = "MedicationOrder";
	private static final String MEDICATION = "Medication";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		
		final HttpServerRequest request = requestObject.getRequest();
		
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
		uriBuilder.append(URI);
		
		String patientId = request.getParam("patient");
		String encounter = request.getParam("encounter");
		String prescriber = request.getParam("prescriber");
		String status = request.getParam("status");
		String code = request.getParam("code");
		String identifier = request.getParam("identifier");
		String medication = request.getParam("medication");
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		
		if(Utils.isNotEmpty(encounter))
			uriBuilder.append("encounter=").append(encode(encounter)).append("&");
		
		if(Utils.isNotEmpty(patientId))
			uriBuilder.append("patient=").append(encode(patientId)).append("&");
		
		if(Utils.isNotEmpty(prescriber))
			uriBuilder.append("prescriber=").append(encode(prescriber)).append("&");
		
		if(Utils.isNotEmpty(status))
			uriBuilder.append("status=").append(encode(status)).append("&");
		
		if(Utils.isNotEmpty(identifier))
			uriBuilder.append("identifier=").append(encode(identifier)).append("&");
		
		if(Utils.isNotEmpty(code))
			uriBuilder.append("code=").append(encode(code)).append("&");
		
		if(Utils.isNotEmpty(medication))
			uriBuilder.append("medication=").append(encode(medication)).append("&");
		
		// fromDate and toDate become datewritten terms with ge and le prefixes. With fromDate=X
		// and toDate=Y the query holds datewritten=geX&datewritten=leY&, which bounds the written
		// date at both ends. Either parameter alone leaves the other end open.
		if(Utils.isNotEmpty(fromDate))
			uriBuilder.append("datewritten=ge").append(encode(fromDate)).append("&");
		
		if(Utils.isNotEmpty(toDate))
			uriBuilder.append("datewritten=le").append(encode(toDate)).append("&");
			
		// _include=* is the FHIR wildcard for returning referenced resources in the same bundle,
		// which is how Medication entries reach transformResponse. _pretty=false comes first so
		// that the trailing & of any filter is followed by a term.
		uriBuilder.append("_pretty=false")
				.append("&_include=*");
		
		// An empty list must sit under KEY before the request, because transformResponse casts and
		// iterates that list.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
	
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
		
	}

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
			// A BR status code already in the final response skips the whole merge and is returned
			// unchanged.
			if(!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())){
				
				JsonArray combinedJsons = new JsonArray();
				Map<String, PxMedicationOrder> orderMap = new HashMap<>();
				Map<String, PxMedicationDrug> drugMap = new HashMap<>();

				List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);

				entryList.forEach(entry -> {
					
					String resourceType = entry.getResource().getResourceName();
					
					// Resource types are compared case-insensitively by name. Entries of any type
					// other than MedicationOrder or Medication are ignored.
					if(ResourceTypeEnum.MEDICATIONORDER.getCode().equalsIgnoreCase(resourceType)){
						PxMedicationOrder pxMedicationOrder = new PxMedicationOrder();
						MedicationOrder medicationOrder = (MedicationOrder)entry.getResource();

						MedicationOrderResource.generateMedicationOrderPojo(pxMedicationOrder, medicationOrder);
						// Orders are keyed by patient medication id, so two orders with the same
						// id leave only the later one.
						orderMap.put(pxMedicationOrder.getPatientMedicationId(),pxMedicationOrder);
					}
					else if(ResourceTypeEnum.MEDICATION.getCode().equalsIgnoreCase(resourceType)){

						PxMedicationDrug pxMedicationDrug = new PxMedicationDrug();
						Medication medication = (Medication)entry.getResource();
						
						MedicationDrugResource.generateMedicationDrugPojo(pxMedicationDrug, medication);
						// Drugs are keyed by medication id; a later drug with the same id replaces
						// the earlier one.
						drugMap.put(pxMedicationDrug.getMedicationId(),pxMedicationDrug);						
					}
					
				});
				// HashMap iteration order is unspecified, so the output order need not match the
				// bundle order.
				Iterator<Map.Entry<String, PxMedicationOrder>> itr = orderMap.entrySet().iterator();
				
				while(itr.hasNext()){
					JsonObject jsonObject = new JsonObject();
					PxMedicationOrder order = itr.next().getValue();
					// Round-tripping through Json.encode turns the POJO into a JsonObject that can
					// be nested here and merged later.
					jsonObject.put(MEDICATIONORDER, new JsonObject(Json.encode(order)));
					// The drug lookup is done only for orders carrying a drug id whose Medication is
					// in the bundle. Other orders get no MEDICATION part.
					if(Utils.isNotEmpty(order.getDrugId()) && drugMap.containsKey(order.getDrugId()))
						jsonObject.put(MEDICATION, new JsonObject(Json.encode(drugMap.get(order.getDrugId()))));
					combinedJsons.add(jsonObject);
				}
				JsonArray finalJsonArray = new JsonArray();
				
				// This second pass flattens each pair. An order without a drug merges an empty
				// object and stays as it was.
				combinedJsons.forEach(json -> {
					JsonObject jsonObject = (JsonObject)json;
					JsonObject orderJson = jsonObject.getJsonObject(MEDICATIONORDER,new JsonObject());
					JsonObject drugJson = jsonObject.getJsonObject(MEDICATION,new JsonObject());
					// mergeIn is shallow and overwrites, so a drug field with the same name as an
					// order field replaces the order's value in the output.
					orderJson.mergeIn(drugJson);
					finalJsonArray.add(orderJson);
				});
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, finalJsonArray)));
			}
			
			callBack.handle(new AsyncResultImpl<>(requestObject));
		
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

}
