/*
 * Serves episode-of-care requests over Vert.x HTTP. Each GET handler first passes the request's
 * query parameters and a fixed name list to validateAnyQueryParams in the base class. If that
 * check passes, it wraps the request in a RequestObject and runs EpisodeOfCareGet or
 * EpisodeOfCareGetAll with reply as the callback. Otherwise it calls invalidMethodArguments with
 * the same list. Every other verb is refused through invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.episodeofcare.EpisodeOfCareGet;
import com.selsadex.mw.fhir3.request.episodeofcare.EpisodeOfCareGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class EpisodeOfCareResource extends BaseResource {

    /**
     * Parameter names checked for a single fetch.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names checked for a list fetch. The same list is reported back through
     * invalidMethodArguments when the check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList(
            "patient", "teammember", "caremanager", "condition", "incomingreferral", "organization");
    private static final String PATH = "/EpisodeOfCares*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // If the check fails, no runner is created and the request is answered only by
        // invalidMethodArguments.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            EpisodeOfCareGet episodeOfCareGet = new EpisodeOfCareGet();
            episodeOfCareGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        // The list fetch follows the same check-then-dispatch order as get, using its own
        // parameter list.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            EpisodeOfCareGetAll episodeOfCareGetAll = new EpisodeOfCareGetAll();
            episodeOfCareGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    @Override
    protected void post(HttpServerRequest request) {
        // Writes such as POST, DELETE, PUT and PATCH, and action, are all refused.
        invalidMethod(request);
    }

    @Override
    protected void action(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void delete(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void put(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void patch(HttpServerRequest request) {
        invalidMethod(request);
    }
}
