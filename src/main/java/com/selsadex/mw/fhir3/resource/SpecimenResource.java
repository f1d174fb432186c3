/*
 * Serves specimen reads over HTTP on top of BaseResource. get and getAll each check the query
 * parameters with validateAnyQueryParams against a fixed list of names. On success each builds a
 * RequestObject and hands it to a new SpecimenGet or SpecimenGetAll, with reply as the callback
 * for the result. On failure invalidMethodArguments gets the same list that was checked. The five
 * write-style handlers all reject with invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.specimen.SpecimenGet;
import com.selsadex.mw.fhir3.request.specimen.SpecimenGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class SpecimenResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Seven names for a list query, with containerid and accession checked alongside patient and
     * subject.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("collector", "patient", "bodysite", "containerid", "parent", "subject", "accession");

    private static final String PATH = "/Specimens*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // A request is validated before any RequestObject exists, so rejected requests create no
        // handler at all.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            SpecimenGet specimenGet = new SpecimenGet();
            specimenGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            SpecimenGetAll specimenGetAll = new SpecimenGetAll();
            specimenGetAll.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // Each write-style handler refuses the request unchanged.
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
