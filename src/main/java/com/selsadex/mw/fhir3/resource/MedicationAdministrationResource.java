/*
 * Exposes read-only medication-administration endpoints that check query parameters before doing
 * any work. Each GET passes the request parameters and its own list of names to
 * validateAnyQueryParams. On success it wraps the request in a RequestObject and hands it, with
 * the inherited reply callback, to a new handler. Otherwise it calls invalidMethodArguments with
 * the same list. All other HTTP methods go to invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.medicationadministration.MedicationAdministrationGet;
import com.selsadex.mw.fhir3.request.medicationadministration.MedicationAdministrationGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

/**
 * HTTP Method on MedicationAdministrationResource
 *
 */
public class MedicationAdministrationResource extends BaseResource {

	/**
	 * Parameter names checked for a single GET; on failure the same list is passed to
	 * invalidMethodArguments.
	 */
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Search parameter names for the list GET, all spelled in lowercase, such as "notgiven".
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("code", "practitioner", "prescription", "patient", "medication", "encounter", "device", "notgiven", "status");
	private static final String PATH = "/MedicationAdministrations*";
	
	
	@Override
        protected String getPath(){
    		return PATH;
        }
        
	@Override
	protected void get(HttpServerRequest request) {

		if (this.validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
			RequestObject requestObject = new RequestObject(request);
			MedicationAdministrationGet medicationadministrationGet = new MedicationAdministrationGet();
			medicationadministrationGet.run(requestObject, this::reply);
		} else {
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request) {

		if (this.validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
			RequestObject requestObject = new RequestObject(request);
			MedicationAdministrationGetAll medicationadministrationGetAll = new MedicationAdministrationGetAll();
			medicationadministrationGetAll.run(requestObject, this::reply);
		} else {
			invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
		}
	}

	/**
	 * No writes are supported; post, action, delete, put and patch all answer through
	 * invalidMethod.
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
