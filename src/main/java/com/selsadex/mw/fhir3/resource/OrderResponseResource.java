/*
 * Answers order response reads under PATH and gives every other verb to invalidMethod. A single
 * read is checked with validateAnyQueryParams against REQUIRED_PARAMS_GET and a list read against
 * REQUIRED_PARAMS_GET_ALL. When the check passes, a RequestObject built from the request goes to a
 * new OrderResponseGet or OrderResponseGetAll, which returns its result through reply. When it
 * fails, invalidMethodArguments gets the request and the same list instead, so no handler is
 * created.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.orderresponse.OrderResponseGet;
import com.selsadex.mw.fhir3.request.orderresponse.OrderResponseGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class OrderResponseResource extends BaseResource {

    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names checked for list reads; changing this list changes both what getAll accepts
     * and what invalidMethodArguments reports on failure.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays
            .asList("code", "order", "practitioner");
    private static final String PATH = "/OrderResponses*";

    @Override
    protected String getPath() { return PATH; }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            OrderResponseGet orderResponseGet = new OrderResponseGet();
            orderResponseGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            OrderResponseGetAll orderResponseGetAll = new OrderResponseGetAll();
            orderResponseGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    @Override
    protected void post(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void action(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void delete(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void put(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void patch(HttpServerRequest request) { invalidMethod(request); }
}
