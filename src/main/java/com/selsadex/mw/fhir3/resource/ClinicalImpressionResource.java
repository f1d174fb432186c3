/*
 * Serves clinical-impression reads. Each read method checks the query parameters with
 * validateAnyQueryParams. It then either builds a RequestObject and starts a fresh
 * ClinicalImpressionGet or ClinicalImpressionGetAll, replying via reply, or passes its parameter
 * list to invalidMethodArguments. Write and action methods go to invalidMethod. Nothing is shared
 * between requests apart from the two constant lists.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.clinicalimpression.ClinicalImpressionGet;
import com.selsadex.mw.fhir3.request.clinicalimpression.ClinicalImpressionGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ClinicalImpressionResource extends BaseResource
{
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Holds six names: action, patient, assessor, plan, problem and trigger. The same list drives
	 * both the check and the rejection message.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("action", "patient", "assessor", "plan", "problem", "trigger");

	@Override
	protected String getPath()
	{
		return "/ClinicalImpressions*";
	}

	@Override
	protected void get(HttpServerRequest request)
	{
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET))
		{
			RequestObject requestObject = new RequestObject(request);

			ClinicalImpressionGet clinicalImpressionGet = new ClinicalImpressionGet();

			clinicalImpressionGet.run(requestObject, this::reply);
		}
		else
		{
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request)
	{
		// This check decides whether ClinicalImpressionGetAll runs at all, and the next three
		// steps happen only when it passes.
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL))
		{
			RequestObject requestObject = new RequestObject(request);
			ClinicalImpressionGetAll clinicalImpressionGetAll = new ClinicalImpressionGetAll();
			clinicalImpressionGetAll.run(requestObject, this::reply);
		}
		else
		{
			invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
		}
	}

	@Override
	protected void post(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	@Override
	protected void action(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	@Override
	protected void delete(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	@Override
	protected void put(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	@Override
	protected void patch(HttpServerRequest request)
	{
			invalidMethod(request);
	}

}
