/*
 * Serves imaging-object-selection requests over Vert.x HTTP. Each GET handler checks the query
 * parameters against its own list through validateAnyQueryParams. It then either runs
 * ImagingObjectSelectionGet or ImagingObjectSelectionGetAll on a new RequestObject, answering via
 * reply, or reports the list through invalidMethodArguments. Every other verb is refused by
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.imagingobjectselection.ImagingObjectSelectionGet;
import com.selsadex.mw.fhir3.request.imagingobjectselection.ImagingObjectSelectionGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ImagingObjSelectionResource extends BaseResource {

    /**
     * Parameter names checked for fetching one selection.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names checked for listing selections; they are echoed back when the check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("author", "patient", "title");
    private static final String PATH = "/ImagingObjectSelections*";


    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // The runner is built only once the check passes; otherwise the request ends at
        // invalidMethodArguments.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            ImagingObjectSelectionGet objectSelectionGet = new ImagingObjectSelectionGet();
            objectSelectionGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        // List fetches follow the same validate-then-dispatch order with their own names.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            ImagingObjectSelectionGetAll objectSelectionGetAll = new ImagingObjectSelectionGetAll();
            objectSelectionGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    @Override
    protected void post(HttpServerRequest request) {
        // POST, action, DELETE, PUT and PATCH are all refused here.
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
