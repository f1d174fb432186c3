/*
 * Provides read access to body sites. The get and getAll methods each validate the query
 * parameters against their list. On success they run a new BodySiteGet or BodySiteGetAll over a
 * RequestObject built from the request, answering through reply. On failure they call
 * invalidMethodArguments with that list. Creating, changing, deleting and custom actions all go to
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.bodysite.BodySiteGet;
import com.selsadex.mw.fhir3.request.bodysite.BodySiteGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class BodySiteResource extends BaseResource
{
	private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
	/**
	 * Holds just two names, code and patient, for list reads.
	 */
	private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("code", "patient");

	@Override
	protected String getPath()
	{
		return "/BodySites*";
	}

	@Override
	protected void get(HttpServerRequest request)
	{
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET))
		{

			RequestObject requestObject = new RequestObject(request);

			BodySiteGet bodysiteGet = new BodySiteGet();

			bodysiteGet.run(requestObject, this::reply);
		}
		else
		{
			invalidMethodArguments(request, REQUIRED_PARAMS_GET);
		}
	}

	@Override
	protected void getAll(HttpServerRequest request)
	{
		// The list check runs before any RequestObject is built, so a rejected request never
		// reaches BodySiteGetAll.
		if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL))
		{
			RequestObject requestObject = new RequestObject(request);

			BodySiteGetAll bodysiteGetAll = new BodySiteGetAll();

			bodysiteGetAll.run(requestObject, this::reply);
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
