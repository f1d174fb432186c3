/*
 * Exposes read-only medication-dispense endpoints guarded by query parameter checks. get and
 * getAll each check the request parameters against their own name list with
 * validateAnyQueryParams. When the check passes, they build a RequestObject and run a new handler
 * that answers through the inherited reply callback. When it fails, they report through
 * invalidMethodArguments with that list. Other HTTP methods go to invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.medicationdispense.MedicationDispenseGet;
import com.selsadex.mw.fhir3.request.medicationdispense.MedicationDispenseGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

/**
 * HTTP Method on MedicationDispenseResource
 *
 */
public class MedicationDispenseResource extends BaseResource {

	/**
	 * The single GET is checked against "id" alone.
	 */
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Ten search parameter names for the list GET, all in lowercase, such as "responsibleparty".
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("dispenser", "code", "receiver",
			"prescription", "patient", "destination", "medication", "responsibleparty", "type", "status");
	private static final String PATH = "/MedicationDispenses*";
	
	
	@Override
        protected String getPath(){
    		return PATH;
        }
        
	@Override
	protected void get(HttpServerRequest request) {

		// The handler is built only after the check passes, so a rejected request never reaches a
		// handler.
		if (this.validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
			RequestObject requestObject = new RequestObject(request);
			MedicationDispenseGet medicationdispenseGet = new MedicationDispenseGet();
			medicationdispenseGet.run(requestObject, this::reply);

		} else {
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request) {

		if (this.validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
			RequestObject requestObject = new RequestObject(request);
			MedicationDispenseGetAll medicationdispenseGetAll = new MedicationDispenseGetAll();
			medicationdispenseGetAll.run(requestObject, this::reply);
		} else {
			invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
		}
	}

	/**
	 * Writes are rejected: post, action, delete, put and patch all call invalidMethod.
	 */
	@Override
	protected void post(HttpServerRequest request) {

		invalidMethod(request);

	}

	@Override
	protected void action(HttpServerRequest request) {

		invalidMethod(request);

	}

	@Override
	protected void delete(HttpServerRequest request) {

		invalidMethod(request);

	}

	@Override
	protected void put(HttpServerRequest request) {

		invalidMethod(request);

	}

	@Override
	protected void patch(HttpServerRequest request) {

		invalidMethod(request);

	}
	
	
}
