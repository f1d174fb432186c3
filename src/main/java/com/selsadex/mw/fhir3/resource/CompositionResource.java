/*
 * Answers read-only HTTP requests for composition records. get and getAll each check the request's
 * query parameters against their own name list. On success they wrap the request in a
 * RequestObject and run a new CompositionGet or CompositionGetAll, whose result goes back through
 * the inherited reply callback. A failed check goes to invalidMethodArguments with that list, and
 * every write-style method is refused through invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.composition.CompositionGet;
import com.selsadex.mw.fhir3.request.composition.CompositionGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class CompositionResource extends BaseResource {

    /**
     * get checks the request's parameters against this one name; the same list is handed to
     * invalidMethodArguments when the check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");

    /**
     * The thirteen names getAll passes to validateAnyQueryParams; the failure response reports
     * this list as well.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList(
            "author",
            "subject",
            "confidentiality",
            "section",
            "encounter",
            "title",
            "type",
            "attester",
            "entry",
            "patient",
            "context",
            "class",
            "status"
    );

    private static final String PATH = "/Compositions*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            CompositionGet compositionGet = new CompositionGet();
            // A new CompositionGet is built for every request, so nothing carries over between
            // calls; reply receives whatever it produces.
            compositionGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            CompositionGetAll compositionGetAll = new CompositionGetAll();
            compositionGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    /**
     * Compositions cannot be written here; this and the four overrides below answer through
     * invalidMethod without reading the request.
     */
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
