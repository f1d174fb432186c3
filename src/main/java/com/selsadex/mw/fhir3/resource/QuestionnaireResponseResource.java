/*
 * Serves questionnaire-response lookups over HTTP as a BaseResource subclass. The get and getAll
 * handlers validate the query parameters against their own list of names. On success each builds a
 * RequestObject from the Vert.x request and runs a new QuestionnaireResponseGet or
 * QuestionnaireResponseGetAll, with reply as the completion callback. On failure each passes the
 * same list to invalidMethodArguments. Each of the other five handlers refuses the request with
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.questionnaireresponse.QuestionnaireResponseGet;
import com.selsadex.mw.fhir3.request.questionnaireresponse.QuestionnaireResponseGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class QuestionnaireResponseResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Seven names checked for a list query; both questionnaire and subject sit here beside
     * patient, and all of them reach the validator and the error path unchanged.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("questionnaire", "author", "patient", "subject", "encounter", "source", "status");

    /**
     * getPath returns this constant unmodified to BaseResource, so renaming the route is a
     * one-line change here.
     */
    private static final String PATH = "/QuestionnaireResponses*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            QuestionnaireResponseGet questionnaireresponseGet = new QuestionnaireResponseGet();
            // Only this branch builds a RequestObject, so a request that fails validation never
            // reaches the query handler.
            questionnaireresponseGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            QuestionnaireResponseGetAll questionnaireresponseGetAll = new QuestionnaireResponseGetAll();
            questionnaireresponseGetAll.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // Write operations are refused whatever the body or parameters hold.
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
