/*
 * Exposes process-request reads under a wildcard path. The single and list GET handlers each check
 * the query parameters with validateAnyQueryParams against their own list. On success they run
 * ProcessRequestGet or ProcessRequestGetAll with a RequestObject and the reply callback; on
 * failure they hand that list to invalidMethodArguments. All write methods and action end in
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.processrequest.ProcessRequestGet;
import com.selsadex.mw.fhir3.request.processrequest.ProcessRequestGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ProcessRequestResource extends BaseResource {
	/**
	 * Parameter required for a single read, and also reported back when the check fails.
	 */
	private final static List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Search keys accepted for the list read; this exact list is reported back if none of the
	 * checks pass.
	 */
	private final static List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("provider", "organization", "action");
	private final static String PATH = "/ProcessRequests*";

	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	protected void get(HttpServerRequest request) {
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
			RequestObject requestObject = new RequestObject(request);
			ProcessRequestGet processrequestGet = new ProcessRequestGet();
			processrequestGet.run(requestObject, this::reply);
		} else {
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		// Validation runs before any RequestObject is built, so a rejected query never reaches
		// ProcessRequestGetAll.
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
			RequestObject requestObject = new RequestObject(request);
			ProcessRequestGetAll processrequestGetAll = new ProcessRequestGetAll();
			processrequestGetAll.run(requestObject, this::reply);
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
