/*
 * Handles care-plan reads. Both get and getAll check request.params() with validateAnyQueryParams
 * against a fixed list. If the check passes, they build a RequestObject and run a new CarePlanGet
 * or CarePlanGetAll, whose result goes back through reply. If it fails, the list goes to
 * invalidMethodArguments. The post, action, delete, put and patch methods are all refused through
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.careplan.CarePlanGet;
import com.selsadex.mw.fhir3.request.careplan.CarePlanGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class CarePlanResource extends BaseResource
{
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Holds seven search names, including relation-style ones such as goal, activityreference and
	 * relatedplan.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("subject", "patient", "performer", "participant", "goal", "activityreference", "relatedplan");

	@Override
	protected String getPath()
	{
		return "/CarePlans*";
	}

	@Override
	protected void get(HttpServerRequest request)
	{
		// The single-record path only considers id, so search names such as patient do not satisfy
		// this check.
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET))
		{

			RequestObject requestObject = new RequestObject(request);

			CarePlanGet carePlanGet = new CarePlanGet();

			carePlanGet.run(requestObject, this::reply);

		}
		else
		{
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request)
	{
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL))
		{

			RequestObject requestObject = new RequestObject(request);

			CarePlanGetAll carePlanGetAll = new CarePlanGetAll();

			carePlanGetAll.run(requestObject, this::reply);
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
