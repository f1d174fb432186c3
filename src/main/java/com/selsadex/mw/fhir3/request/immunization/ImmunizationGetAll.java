/*
 * Searches Immunization resources on the FHIR server using optional filters from the request, and
 * returns them as a list of PxImmunization in a success reply. callAPI turns each non-empty
 * request parameter into a FHIR search parameter, seeds the local store under KEY with an empty
 * list of Bundle entries, and sends the GET. processResponseForGetAllBundles gets the same KEY and
 * FHIR_CONTEXT. transformResponse later reads the entries back from KEY and maps each one. If the
 * final response equals the BR status code, transformResponse keeps it instead of building the
 * list.
 */
package com.selsadex.mw.fhir3.request.immunization;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Immunization;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.ImmunizationResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxImmunization;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ImmunizationGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImmunizationGetAll.class);
	private static final String URI = "/Immunization?";
	private static final String KEY = "ImmunizationGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Every appended pair ends with "&", and "_pretty=false" is always written last, so the
		// query never ends in a bare separator. With patient 12 and status completed, the URI is
		// FHIR_CONTEXT + "/Immunization?patient=12&status=completed&_pretty=false". With no
		// filters, it is just FHIR_CONTEXT + "/Immunization?_pretty=false".
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
		uriBuilder.append(URI);
		String patientId = requestObject.getRequest().getParam("patient");
		String performer = requestObject.getRequest().getParam("performer");
		String requester = requestObject.getRequest().getParam("requester");
		String status = requestObject.getRequest().getParam("status");
		String identifier = requestObject.getRequest().getParam("identifier");
		String vaccinecode = requestObject.getRequest().getParam("vaccinecode");
		String dosesequence = requestObject.getRequest().getParam("dosesequence");
		String lotnumber = requestObject.getRequest().getParam("lotnumber");
		String manufacturer = requestObject.getRequest().getParam("manufacturer");
		String notgiven = requestObject.getRequest().getParam("notgiven");
		String reaction = requestObject.getRequest().getParam("reaction");
		String reason = requestObject.getRequest().getParam("reason");
		String reasonnotgiven = requestObject.getRequest().getParam("reasonnotgiven");
		String fromDate = requestObject.getRequest().getParam("fromDate");
		String toDate = requestObject.getRequest().getParam("toDate");

		// Parameters are written in this fixed order, not in request order, and an empty parameter
		// is left out. Several request names differ from the search names written: vaccinecode
		// becomes vaccine-code, lotnumber becomes lot-number, and reasonnotgiven becomes
		// reason-not-given.
		if (Utils.isNotEmpty(patientId)) {
			uriBuilder.append("patient=").append(encodeQueryValue(patientId)).append("&");
		}
		if (Utils.isNotEmpty(performer)) {
			uriBuilder.append("performer=").append(encodeQueryValue(performer)).append("&");
		}
		if (Utils.isNotEmpty(requester)) {
			uriBuilder.append("requester=").append(encodeQueryValue(requester)).append("&");
		}
		if (Utils.isNotEmpty(identifier)) {
			uriBuilder.append("identifier=").append(encodeQueryValue(identifier)).append("&");
		}
		if (Utils.isNotEmpty(vaccinecode)) {
			uriBuilder.append("vaccine-code=").append(encodeQueryValue(vaccinecode)).append("&");
		}
		if (Utils.isNotEmpty(dosesequence)) {
			uriBuilder.append("dose-sequence=").append(encodeQueryValue(dosesequence)).append("&");
		}
		if (Utils.isNotEmpty(lotnumber)) {
			uriBuilder.append("lot-number=").append(encodeQueryValue(lotnumber)).append("&");
		}
		if (Utils.isNotEmpty(manufacturer)) {
			uriBuilder.append("manufacturer=").append(encodeQueryValue(manufacturer)).append("&");
		}
		if (Utils.isNotEmpty(notgiven)) {
			uriBuilder.append("notgiven=").append(encodeQueryValue(notgiven)).append("&");
		}
		if (Utils.isNotEmpty(reaction)) {
			uriBuilder.append("reaction=").append(encodeQueryValue(reaction)).append("&");
		}
		if (Utils.isNotEmpty(reason)) {
			uriBuilder.append("reason=").append(encodeQueryValue(reason)).append("&");
		}
		if (Utils.isNotEmpty(reasonnotgiven)) {
			uriBuilder.append("reason-not-given=").append(encodeQueryValue(reasonnotgiven)).append("&");
		}
		if (Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encodeQueryValue(status)).append("&");
		}
		// Both bounds use the same name "date", so both can appear in one query. Only the value is
		// encoded, and the "ge" or "le" prefix is written as is.
		if (Utils.isNotEmpty(fromDate)) {
			uriBuilder.append("date=ge").append(encodeQueryValue(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("date=le").append(encodeQueryValue(toDate)).append("&");
		}
		uriBuilder.append("_pretty=false");
		// The empty list goes under KEY before the GET is sent, so a list is already there when
		// the response is processed, and transformResponse casts and iterates it without a null
		// check.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	/**
	 * Form-encodes one query value in UTF-8. "&" and "=" become "%26" and "%3D", so a value cannot
	 * start a new parameter: "a&b" is written as "a%26b", and a space becomes "+". It is called
	 * only after the isNotEmpty check on that value.
	 */
	private static String encodeQueryValue(String value) {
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
			// The list is built in entry order. Each entry's resource is cast to Immunization and
			// mapped into a new PxImmunization, and the whole list is wrapped in an SCS reply and
			// encoded to JSON.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				List<PxImmunization> immunizationList = new ArrayList<>();
				@SuppressWarnings("unchecked")
				List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
				entryList.forEach(entry -> {
					PxImmunization pxImmunization = new PxImmunization();
					// An entry holding another resource type raises ClassCastException here, and
					// the catch below turns it into a failed result.
					Immunization immunization = (Immunization) entry.getResource();
					ImmunizationResource.generateImmunizationPojo(pxImmunization, immunization);
					immunizationList.add(pxImmunization);
				});
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, immunizationList)));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}
}
