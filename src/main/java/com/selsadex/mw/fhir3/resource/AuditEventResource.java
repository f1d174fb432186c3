/*
 * Routes audit-event reads through parameter checks to request handlers. The get and getAll
 * methods test the request's parameters with validateAnyQueryParams, then either build a
 * RequestObject for a fresh AuditEventGet or AuditEventGetAll, which replies via reply, or send
 * the list to invalidMethodArguments. Every other HTTP method goes to invalidMethod. The route
 * pattern is kept in a constant here, not inline.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.auditevent.AuditEventGet;
import com.selsadex.mw.fhir3.request.auditevent.AuditEventGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class AuditEventResource extends BaseResource
{

	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Holds sixteen search names. The whole list is given both to validateAnyQueryParams and, on
	 * rejection, to invalidMethodArguments, so adding a name affects both paths.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("address", "source", "type", "altid", "participant", "reference", "site", "subtype", "identity", "patient", "objecttype", "name", "action", "user", "desc", "policy");
	/**
	 * Kept as a constant and returned unchanged by getPath.
	 */
	private static final String PATH = "/AuditEvents*";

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

			AuditEventGet auditeventGet = new AuditEventGet();

			// Each call builds its own AuditEventGet, and the outcome reaches the client only
			// through reply.
			auditeventGet.run(requestObject, this::reply);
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

			AuditEventGetAll auditeventGetAll = new AuditEventGetAll();

			auditeventGetAll.run(requestObject, this::reply);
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
