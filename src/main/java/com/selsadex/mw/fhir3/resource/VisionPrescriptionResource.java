/*
 * Exposes vision-prescription reads through BaseResource, implementing get and getAll and
 * rejecting every write-style method. Each read validates request.params() against its own name
 * list. When the check passes, the request is wrapped in a RequestObject and run by a newly built
 * VisionPrescriptionGet or VisionPrescriptionGetAll, whose result returns via reply. When it
 * fails, invalidMethodArguments receives the request and the same list.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.visionprescription.VisionPrescriptionGet;
import com.selsadex.mw.fhir3.request.visionprescription.VisionPrescriptionGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class VisionPrescriptionResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Three names guard the list query; each appears both in the check and in any error report
     * from getAll.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("encounter", "patient", "prescriber");

    /**
     * Route string returned by getPath, including its trailing asterisk.
     */
    private static final String PATH = "/VisionPrescriptions*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            VisionPrescriptionGet visionPrescriptionGet = new VisionPrescriptionGet();
            // The handler is created per request and dropped after run, so concurrent requests
            // never share it.
            visionPrescriptionGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            VisionPrescriptionGetAll visionPrescriptionGetAll = new VisionPrescriptionGetAll();
            visionPrescriptionGetAll.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // post, action, delete, put and patch each end in invalidMethod for any request.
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
