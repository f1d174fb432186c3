/*
 * Serves immunization-recommendation requests over Vert.x HTTP. Both GET handlers first check the
 * query parameters against their own name list through validateAnyQueryParams. On success they
 * wrap the request in a RequestObject and run ImmunizationRecommendationGet or
 * ImmunizationRecommendationGetAll, with reply as the callback. On failure they answer through
 * invalidMethodArguments with the same list. All other verbs are refused through invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.immunizationrecommendation.ImmunizationRecommendationGet;
import com.selsadex.mw.fhir3.request.immunizationrecommendation.ImmunizationRecommendationGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ImmunizationRecommendationResource extends BaseResource {

    /**
     * Parameter names checked for fetching one recommendation.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names checked for listing recommendations. The same list goes to
     * invalidMethodArguments when the check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("status", "vaccinetype",
            "patient", "dosenumber", "dosesequence", "information", "support");
    private static final String PATH = "/ImmunizationRecommendations*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // The runner exists only after a passing check, so a failed check fetches nothing.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            ImmunizationRecommendationGet recommendationGet = new ImmunizationRecommendationGet();
            recommendationGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        // The list fetch keeps the same order: validate, then build the RequestObject and run.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            ImmunizationRecommendationGetAll recommendationGetAll = new ImmunizationRecommendationGetAll();
            recommendationGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    @Override
    protected void post(HttpServerRequest request) {
        // POST, action, DELETE, PUT and PATCH are all answered by invalidMethod.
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
