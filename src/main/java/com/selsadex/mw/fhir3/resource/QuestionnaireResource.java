/*
 * Routes questionnaire requests through BaseResource, serving only get and getAll. Both pass
 * request.params() and a fixed name list to validateAnyQueryParams. When that check holds, the
 * request is wrapped in a RequestObject and given to a freshly made QuestionnaireGet or
 * QuestionnaireGetAll, whose output returns through reply. Otherwise invalidMethodArguments
 * receives the request and the list that was checked. The five write-style handlers all call
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.questionnaire.QuestionnaireGet;
import com.selsadex.mw.fhir3.request.questionnaire.QuestionnaireGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class QuestionnaireResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * These five names drive the list-query check and the error report alike, because getAll
     * passes this one list to both calls.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("code", "publisher", "title", "version", "status");

    /**
     * The route string that getPath hands to BaseResource; the trailing asterisk is kept as
     * written.
     */
    private static final String PATH = "/Questionnaires*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            QuestionnaireGet questionnaireGet = new QuestionnaireGet();
            // this::reply binds the callback to this resource instance, so the result is answered
            // through the base class's reply.
            questionnaireGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            QuestionnaireGetAll questionnaireGetAll = new QuestionnaireGetAll();
            questionnaireGetAll.run(requestObject, this::reply);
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
