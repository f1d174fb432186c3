/*
 * Provides read-only order lookups under PATH. get and getAll first run validateAnyQueryParams on
 * the request params, against REQUIRED_PARAMS_GET and REQUIRED_PARAMS_GET_ALL respectively. A
 * passing request is wrapped in a RequestObject and executed by a fresh OrderGet or OrderGetAll
 * that delivers its result through reply. A failing request is passed to invalidMethodArguments
 * with the list used for the check. POST, action, DELETE, PUT and PATCH all route to
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.order.OrderGet;
import com.selsadex.mw.fhir3.request.order.OrderGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class OrderResource extends BaseResource {

    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Search parameters for order list reads; getAll uses them both for the check and in the
     * invalidMethodArguments call when it fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays
            .asList("detail", "patient", "source", "target");
    private static final String PATH = "/Orders*";

    @Override
    protected String getPath() { return PATH; }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            OrderGet orderGet = new OrderGet();
            orderGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            OrderGetAll orderGetAll = new OrderGetAll();
            orderGetAll.run(requestObject, this::reply);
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
