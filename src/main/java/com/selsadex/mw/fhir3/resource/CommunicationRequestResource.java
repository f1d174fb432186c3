/*
 * Serves communication-request reads. The get and getAll methods each compare the request's
 * parameters with their own list through validateAnyQueryParams. When the check passes, a
 * RequestObject is built and a new CommunicationRequestGet or CommunicationRequestGetAll runs with
 * reply as its callback. When it fails, invalidMethodArguments receives the list. All write and
 * action methods call invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.communicationrequest.CommunicationRequestGet;
import com.selsadex.mw.fhir3.request.communicationrequest.CommunicationRequestGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class CommunicationRequestResource extends BaseResource
{
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Holds ten search names for list reads, from requester and sender through category, priority
	 * and status. It is passed whole to both validateAnyQueryParams and invalidMethodArguments.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("requester", "sender", "patient", "subject", "recipient", "encounter", "medium", "category", "priority", "status");

	@Override
	protected String getPath()
	{
		return "/CommunicationRequests*";
	}

	@Override
	protected void get(HttpServerRequest request)
	{
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET))
		{
			RequestObject requestObject = new RequestObject(request);

			CommunicationRequestGet communicationrequestGet = new CommunicationRequestGet();

			// reply is handed over as a callback, so the result is sent only when
			// CommunicationRequestGet invokes it.
			communicationrequestGet.run(requestObject, this::reply);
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

			CommunicationRequestGetAll communicationrequestGetAll = new CommunicationRequestGetAll();

			communicationrequestGetAll.run(requestObject, this::reply);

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
