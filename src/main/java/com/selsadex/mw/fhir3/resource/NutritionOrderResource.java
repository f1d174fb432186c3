/*
 * Handles nutrition order reads under PATH and sends every write-style verb to invalidMethod.
 * Before any work is done, validateAnyQueryParams checks the query params of a single read against
 * REQUIRED_PARAMS_GET and of a list read against REQUIRED_PARAMS_GET_ALL. A passing request
 * becomes a RequestObject that a new NutritionOrderGet or NutritionOrderGetAll runs, with reply as
 * the callback. A failing one goes to invalidMethodArguments with the list it was checked against,
 * so the handler never runs.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.nutritionorder.NutritionOrderGet;
import com.selsadex.mw.fhir3.request.nutritionorder.NutritionOrderGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class NutritionOrderResource extends BaseResource {

    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * List-read parameter names; this list is both the input to the check in getAll and the list
     * passed to invalidMethodArguments when that check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays
            .asList("encounter", "patient", "provider", "formula", "additive");
    private static final String PATH = "/NutritionOrders*";

    @Override
    protected String getPath() { return PATH; }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            NutritionOrderGet nutritionOrderGet = new NutritionOrderGet();
            nutritionOrderGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            NutritionOrderGetAll nutritionOrderGetAll = new NutritionOrderGetAll();
            nutritionOrderGetAll.run(requestObject, this::reply);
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
