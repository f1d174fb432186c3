/*
 * Serves goal requests over Vert.x HTTP. Each GET handler checks the request's query parameters
 * against its own name list with validateAnyQueryParams. On success it runs GoalGet or GoalGetAll
 * on a new RequestObject and answers through reply. On failure it answers through
 * invalidMethodArguments with that list. Every other verb is refused through invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.goal.GoalGet;
import com.selsadex.mw.fhir3.request.goal.GoalGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class GoalResource extends BaseResource {

    /**
     * Parameter names checked before a single goal is fetched.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names checked before a goal list is fetched; they are also reported when the check
     * fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList(
            "category", "patient", "status", "subject");
    private static final String PATH = "/Goals*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // The runner is created only after the check passes; otherwise only invalidMethodArguments
        // answers.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            GoalGet goalGet = new GoalGet();
            goalGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        // The list fetch uses the same check-then-dispatch order with the broader name list.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            GoalGetAll goalGetAll = new GoalGetAll();
            goalGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    @Override
    protected void post(HttpServerRequest request) {
        // POST, action, DELETE, PUT and PATCH are all rejected.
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
