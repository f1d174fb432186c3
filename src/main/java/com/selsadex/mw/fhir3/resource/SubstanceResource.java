/*
 * Answers substance requests as a BaseResource subclass, with only get and getAll implemented.
 * Both pass the query parameters and a fixed name list to validateAnyQueryParams. A request that
 * passes becomes a RequestObject run by a new SubstanceGet or SubstanceGetAll, and the result
 * comes back through reply. A request that fails goes to invalidMethodArguments with the list that
 * was used. The remaining five handlers each call invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.substance.SubstanceGet;
import com.selsadex.mw.fhir3.request.substance.SubstanceGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class SubstanceResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Five list-query names; substance and code are checked in the same call as quantity and
     * category.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("containeridentifier", "code", "quantity", "substance", "category");

    /**
     * getPath returns this pattern to BaseResource exactly as written, asterisk included.
     */
    private static final String PATH = "/Substances*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            SubstanceGet substanceGet = new SubstanceGet();
            // Passing this::reply lets the handler answer the client through this resource when it
            // finishes.
            substanceGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            SubstanceGetAll substanceGetAll = new SubstanceGetAll();
            substanceGetAll.run(requestObject, this::reply);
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
