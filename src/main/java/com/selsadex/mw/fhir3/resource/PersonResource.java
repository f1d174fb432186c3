/*
 * Routes person lookups under a wildcard path to PersonGet or PersonGetAll, each fed a
 * RequestObject and replying through reply. A handler runs only after validateAnyQueryParams
 * accepts the query parameters against that operation's list; otherwise invalidMethodArguments
 * receives the same list. Every other HTTP method goes to invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.person.PersonGet;
import com.selsadex.mw.fhir3.request.person.PersonGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class PersonResource extends BaseResource {
	/**
	 * Parameter list checked for a single-person read; invalidMethodArguments is also given this
	 * list when the check fails.
	 */
	private final static List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Search parameters checked for the list read, so adding a name here changes both the
	 * validation and the error response.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("name", "patient", "practitioner", "relatedperson");
	private final static String PATH = "/Persons*";

	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	protected void get(HttpServerRequest request) {
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
			RequestObject requestObject = new RequestObject(request);
			PersonGet personGet = new PersonGet();
			personGet.run(requestObject, this::reply);
		} else {
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
			RequestObject requestObject = new RequestObject(request);
			PersonGetAll personGetAll = new PersonGetAll();
			personGetAll.run(requestObject, this::reply);
		} else {
			invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
		}
	}

	@Override
	protected void post(HttpServerRequest request) {
		this.invalidMethod(request);
	}

	@Override
	protected void action(HttpServerRequest request) {
		this.invalidMethod(request);		
	}

	@Override
	protected void delete(HttpServerRequest request) {
		this.invalidMethod(request);
	}

	@Override
	protected void put(HttpServerRequest request) {
		this.invalidMethod(request);
	}

	@Override
	protected void patch(HttpServerRequest request) {
		this.invalidMethod(request);
	}
}
