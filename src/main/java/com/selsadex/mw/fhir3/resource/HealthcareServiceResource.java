/*
 * Serves healthcare-service requests over Vert.x HTTP. Single and list GETs first pass the query
 * parameters and a fixed name list to validateAnyQueryParams. When that holds, the request is
 * wrapped in a RequestObject and run by HealthcareServiceGet or HealthcareServiceGetAll, with
 * reply as the callback. When it fails, invalidMethodArguments answers with the same list. All
 * other verbs are refused through invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.healthcareservice.HealthcareServiceGet;
import com.selsadex.mw.fhir3.request.healthcareservice.HealthcareServiceGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class HealthcareServiceResource extends BaseResource {

    /**
     * Parameter names checked for fetching one service.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names checked for listing services. The same list is passed to
     * invalidMethodArguments when no acceptable parameters are found.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("servicecategory",
            "servicetype", "organization", "name", "programname", "location", "characteristic");
    private static final String PATH = "/HealthcareServices*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // A failed check skips creating the runner, so nothing is fetched.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            HealthcareServiceGet healthcareserviceGet = new HealthcareServiceGet();
            healthcareserviceGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        // Same ordering as get: validate first, then build the RequestObject and run the list
        // runner.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            HealthcareServiceGetAll healthcareserviceGetAll = new HealthcareServiceGetAll();
            healthcareserviceGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    @Override
    protected void post(HttpServerRequest request) {
        // Writes and actions are not supported on this path and all go to invalidMethod.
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
