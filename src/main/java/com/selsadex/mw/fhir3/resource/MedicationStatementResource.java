/*
 * Exposes read-only medication statement lookups under PATH, checking each GET's query parameters
 * before handing it on. get checks the request params against REQUIRED_PARAMS_GET and getAll
 * against REQUIRED_PARAMS_GET_ALL through validateAnyQueryParams. When the check passes, the
 * request is wrapped in a RequestObject and run by a new MedicationStatementGet or
 * MedicationStatementGetAll with reply as its callback; otherwise invalidMethodArguments receives
 * the same list. Every other verb goes to invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.medicationstatement.MedicationStatementGet;
import com.selsadex.mw.fhir3.request.medicationstatement.MedicationStatementGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class MedicationStatementResource extends BaseResource {

    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names a getAll request is checked against; any name added here is also what
     * invalidMethodArguments reports when the check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays
            .asList("code", "patient", "source", "medication", "status");
    private static final String PATH = "/MedicationStatements*";

    @Override
    protected String getPath() { return PATH; }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            MedicationStatementGet medicationStatementGet = new MedicationStatementGet();
            medicationStatementGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            MedicationStatementGetAll medicationStatementGetAll = new MedicationStatementGetAll();
            medicationStatementGetAll.run(requestObject, this::reply);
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
