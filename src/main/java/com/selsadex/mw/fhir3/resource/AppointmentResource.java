/*
 * Exposes read-only appointment lookups. The get and getAll methods each check the request's query
 * parameters against their own list with validateAnyQueryParams. If the check passes, they wrap
 * the request in a RequestObject and run a new AppointmentGet or AppointmentGetAll, which answers
 * through reply. If it fails, the same list goes to invalidMethodArguments, and every write or
 * action method goes to invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.appointment.AppointmentGet;
import com.selsadex.mw.fhir3.request.appointment.AppointmentGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class AppointmentResource extends BaseResource
{
	/**
	 * Names checked for a single-appointment read, where id is the only entry.
	 */
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Names checked for a list read. Editing this list changes both which searches reach
	 * AppointmentGetAll and what invalidMethodArguments receives on rejection.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("actor", "patient", "practitioner", "location");

	@Override
	protected String getPath()
	{
		return "/Appointments*";
	}

	@Override
	protected void get(HttpServerRequest request)
	{
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET))
		{
			RequestObject requestObject = new RequestObject(request);

			AppointmentGet appointmentGet = new AppointmentGet();

			appointmentGet.run(requestObject, this::reply);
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

			AppointmentGetAll appointmentGetAll = new AppointmentGetAll();

			appointmentGetAll.run(requestObject, this::reply);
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
