/*
 * Handles communication reads. The route pattern is kept in a constant that getPath returns. The
 * get and getAll methods validate query parameters against their own lists. A passing request is
 * wrapped in a RequestObject and run through a new CommunicationGet or CommunicationGetAll, which
 * answers via reply. A failing one goes to invalidMethodArguments with the list. The post, action,
 * delete, put and patch methods all go to invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.communication.CommunicationGet;
import com.selsadex.mw.fhir3.request.communication.CommunicationGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class CommunicationResource extends BaseResource
{

	/**
	 * Holds the route pattern returned as is by getPath.
	 */
	private static final String PATH = "/Communications*";
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Holds five search names: encounter, patient, recipient, sender and request. Editing this
	 * list changes which list reads are accepted.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("encounter", "patient", "recipient", "sender", "request");

	@Override
	protected String getPath()
	{
		return PATH;
	}

	@Override
	protected void get(HttpServerRequest request)
	{
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET))
		{
			RequestObject requestObject = new RequestObject(request);

			CommunicationGet communicationGet = new CommunicationGet();

			communicationGet.run(requestObject, this::reply);
		}
		else
		{
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request)
	{
		// A failed check stops here, and CommunicationGetAll is never created for that request.
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL))
		{

			RequestObject requestObject = new RequestObject(request);

			CommunicationGetAll communicationGetAll = new CommunicationGetAll();

			communicationGetAll.run(requestObject, this::reply);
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
