/*
 * Routes slot requests through BaseResource, implementing get and getAll and refusing the rest.
 * Each read validates request.params() against its own list. It then wraps the request in a
 * RequestObject and runs a new SlotGet or SlotGetAll, which answers through reply. A request that
 * fails the check reaches invalidMethodArguments with the same list instead. post, action, delete,
 * put and patch all call invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.slot.SlotGet;
import com.selsadex.mw.fhir3.request.slot.SlotGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class SlotResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Three names checked for a slot list query; this list is also what the error report shows on
     * failure.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("schedule", "slottype", "fbtype");

    /**
     * Route string given to BaseResource by getPath, kept with its trailing asterisk.
     */
    private static final String PATH = "/Slots*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            SlotGet slotGet = new SlotGet();
            // A fresh SlotGet per call means no handler instance carries data from one request to
            // the next.
            slotGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            SlotGetAll slotGetAll = new SlotGetAll();
            slotGetAll.run(requestObject, this::reply);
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
