/*
 * Searches Practitioner resources using up to twenty optional query parameters copied from the
 * incoming request. It converts each matching entry to the PxPractitioner model and returns the
 * list inside an SCS reply object. callAPI builds the search URI, seeds an empty list under KEY in
 * the local store and sends the GET through processGETRequest. processResponse passes each buffer
 * with KEY and the FHIR context to processResponseForGetAllBundles. transformResponse reads the
 * entry list under KEY, so callAPI's seeding must come first on the same RequestObject.
 */
package com.selsadex.mw.fhir3.request.practitioner;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Practitioner;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.PractitionerResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxPractitioner;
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

public class PractitionerGetAll extends Fhir3RequestFlow{

	private static final Logger LOGGER = LoggerFactory.getLogger(PractitionerGetAll.class);	
	private static final String URI = "/Practitioner?";
	private static final String KEY = "PractitionerGetAll";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
		uriBuilder.append(URI);
		// Each parameter is forwarded to the FHIR search under the same name it arrived with, so
		// address-city stays address-city in the outgoing query.
		String address = requestObject.getRequest().getParam("address");
		String addressCity = requestObject.getRequest().getParam("address-city");
		String addressCountry = requestObject.getRequest().getParam("address-country");
		String addressPostalcode = requestObject.getRequest().getParam("address-postalcode");
		String addressState = requestObject.getRequest().getParam("address-state");
		String addressUse = requestObject.getRequest().getParam("address-use");
		String communication = requestObject.getRequest().getParam("communication");
		String email = requestObject.getRequest().getParam("email");
		String family = requestObject.getRequest().getParam("family");
		String gender = requestObject.getRequest().getParam("gender");
		String given = requestObject.getRequest().getParam("given");
		String identifier = requestObject.getRequest().getParam("identifier");
		String location = requestObject.getRequest().getParam("location");
		String name = requestObject.getRequest().getParam("name");
		String organization = requestObject.getRequest().getParam("organization");
		String phone = requestObject.getRequest().getParam("phone");
		String phonetic = requestObject.getRequest().getParam("phonetic");
		String role = requestObject.getRequest().getParam("role");
		String specialty = requestObject.getRequest().getParam("specialty");
		String telecom = requestObject.getRequest().getParam("telecom");
		// Filters that pass Utils.isNotEmpty are appended in this fixed order, each with a
		// trailing '&'. For example, family=Doe and gender=male give
		// /Practitioner?family=Doe&gender=male&_pretty=false.
		if(Utils.isNotEmpty(address)){
			uriBuilder.append("address=").append(encode(address)).append("&");
		} 
		if(Utils.isNotEmpty(addressCity)){
			uriBuilder.append("address-city=").append(encode(addressCity)).append("&");
		}
		if(Utils.isNotEmpty(addressCountry)){
			uriBuilder.append("address-country=").append(encode(addressCountry)).append("&");
		}
		if(Utils.isNotEmpty(addressPostalcode)){
			uriBuilder.append("address-postalcode=").append(encode(addressPostalcode)).append("&");
		}
		if(Utils.isNotEmpty(addressState)){
			uriBuilder.append("address-state=").append(encode(addressState)).append("&");
		}
		if(Utils.isNotEmpty(addressUse)){
			uriBuilder.append("address-use=").append(encode(addressUse)).append("&");
		}
		if(Utils.isNotEmpty(communication)){
			uriBuilder.append("communication=").append(encode(communication)).append("&");
		}
		if(Utils.isNotEmpty(email)){
			uriBuilder.append("email=").append(encode(email)).append("&");
		}
		if(Utils.isNotEmpty(family)){
			uriBuilder.append("family=").append(encode(family)).append("&");
		}
		if(Utils.isNotEmpty(gender)){
			uriBuilder.append("gender=").append(encode(gender)).append("&");
		}
		if(Utils.isNotEmpty(given)){
			uriBuilder.append("given=").append(encode(given)).append("&");
		}
		if(Utils.isNotEmpty(identifier)){
			uriBuilder.append("identifier=").append(encode(identifier)).append("&");
		}
		if(Utils.isNotEmpty(location)){
			uriBuilder.append("location=").append(encode(location)).append("&");
		}
		if(Utils.isNotEmpty(name)){
			uriBuilder.append("name=").append(encode(name)).append("&");
		}
		if(Utils.isNotEmpty(organization)){
			uriBuilder.append("organization=").append(encode(organization)).append("&");
		}
		if(Utils.isNotEmpty(phone)){
			uriBuilder.append("phone=").append(encode(phone)).append("&");
		}
		if(Utils.isNotEmpty(phonetic)){
			uriBuilder.append("phonetic=").append(encode(phonetic)).append("&");
		}
		if(Utils.isNotEmpty(role)){
			uriBuilder.append("role=").append(encode(role)).append("&");
		}
		if(Utils.isNotEmpty(specialty)){
			uriBuilder.append("specialty=").append(encode(specialty)).append("&");
		}
		if(Utils.isNotEmpty(telecom)){
			uriBuilder.append("telecom=").append(encode(telecom)).append("&");
		}
		// _pretty=false always ends the query and follows the last '&'; with no filters the URI is
		// /Practitioner?_pretty=false.
		uriBuilder.append("_pretty=false");
		// The list is put in place before the request is sent; transformResponse casts whatever is
		// under KEY to a list of bundle entries.
		requestObject.getLocalStore().put(KEY, new ArrayList<>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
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
			// A final response equal to the BR code, ignoring case, is left as is; a null response
			// is not equal to it, so the conversion runs.
			if(!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())){
				List<PxPractitioner> practitionerList = new ArrayList<>();
				@SuppressWarnings("unchecked")
				List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
				// Each entry's resource is cast to Practitioner. Any other resource type, or a
				// null value under KEY, throws and is caught below, failing the flow.
				entryList.forEach(entry->{
					PxPractitioner pxPractitioner = new PxPractitioner();
					Practitioner practitioner = (Practitioner) entry.getResource();
					// The converter's return value is not used, so the filled POJO is added after
					// the call; the list keeps the entry order.
					PractitionerResource.generatePractitionerPojo(pxPractitioner, practitioner);
					practitionerList.add(pxPractitioner);
				});
				// Json.encode serializes the whole reply, list included, into the final response
				// string. An empty entry list still yields an SCS reply with an empty list.
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, practitionerList)));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// Logs the exception with KEY and hands it to the callback instead of rethrowing it.
			LOGGER.error("Error in transformResponse of {0}",e,KEY);	
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

	/**
	 * UTF-8 URL encoding with '+' replaced by %20, so "Jane Doe" becomes Jane%20Doe. A literal '+'
	 * arrives as %2B and is not touched, and null is returned as null.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	

}
