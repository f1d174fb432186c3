/*
 * Answers risk-assessment requests for BaseResource, with only get and getAll doing real work.
 * Both test the query parameters against a fixed list through validateAnyQueryParams. When the
 * test passes, the request becomes a RequestObject and runs through a new RiskAssessmentGet or
 * RiskAssessmentGetAll, which reports back via reply. When it fails, invalidMethodArguments is
 * called with the request and the tested list. All five write-style handlers respond with
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.riskassessment.RiskAssessmentGet;
import com.selsadex.mw.fhir3.request.riskassessment.RiskAssessmentGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class RiskAssessmentResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Six search names for a list query; encounter, condition and method are checked in the same
     * call as patient and subject.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("encounter", "patient", "condition", "performer", "method", "subject");

    /**
     * Pattern returned by getPath, including its trailing asterisk.
     */
    private static final String PATH = "/RiskAssessments*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            RiskAssessmentGet riskAssessmentGet = new RiskAssessmentGet();
            // reply is passed as a method reference, so the handler answers the client through
            // this resource once it has a result.
            riskAssessmentGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            RiskAssessmentGetAll riskAssessmentGetAll = new RiskAssessmentGetAll();
            riskAssessmentGetAll.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
    }

    @Override
    protected void post(HttpServerRequest request) {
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
