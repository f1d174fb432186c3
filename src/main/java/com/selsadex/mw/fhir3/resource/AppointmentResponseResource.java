/*
 * Handles read requests for appointment responses. The get and getAll methods each run
 * validateAnyQueryParams against their own name list. A passing request is wrapped in a
 * RequestObject and handed to a new AppointmentResponseGet or AppointmentResponseGetAll, with
 * reply as the completion callback. A failing request goes to invalidMethodArguments together with
 * that list. The post, action, delete, put and patch methods go to invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.appointmentresponse.AppointmentResponseGet;
import com.selsadex.mw.fhir3.request.appointmentresponse.AppointmentResponseGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class AppointmentResponseResource extends BaseResource
{
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Holds six search names for the list read, including partstatus and appointment. The same
	 * list is also the argument given to invalidMethodArguments when the check fails.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("actor", "practitioner", "partstatus", "patient", "appointment", "location");

	@Override
	protected String getPath()
	{
		return "/AppointmentResponses*";
	}

	@Override
	protected void get(HttpServerRequest request)
	{

		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET))
		{
			RequestObject requestObject = new RequestObject(request);

			AppointmentResponseGet appointmentresponseGet = new AppointmentResponseGet();

			// reply is passed as a method reference, so the response is written only when
			// AppointmentResponseGet invokes it.
			appointmentresponseGet.run(requestObject, this::reply);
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

			AppointmentResponseGetAll appointmentresponseGetAll = new AppointmentResponseGetAll();

			appointmentresponseGetAll.run(requestObject, this::reply);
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
