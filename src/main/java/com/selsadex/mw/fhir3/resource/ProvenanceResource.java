/*
 * Handles HTTP requests for provenance records on top of BaseResource, answering only get and
 * getAll. Each of the two checks the query parameters against its own name list. On success it
 * wraps the Vert.x request in a RequestObject and runs a new ProvenanceGet or ProvenanceGetAll,
 * with reply as the callback. A failed check goes to invalidMethodArguments with that same list.
 * Every write-style handler answers with invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.provenance.ProvenanceGet;
import com.selsadex.mw.fhir3.request.provenance.ProvenanceGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ProvenanceResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * The same list object is given both to the check and to invalidMethodArguments, so a name
     * added here changes what is accepted and what is reported.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("sigtype", "agent", "entitytype", "patient", "location", "userid", "entity", "target");

    private static final String PATH = "/Provenances*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            ProvenanceGet provenanceGet = new ProvenanceGet();
            // A new handler object is built for every request, so none is reused across calls, and
            // reply carries its result back.
            provenanceGet.run(requestObject, this::reply);
        }
        else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            ProvenanceGetAll provenanceGetAll = new ProvenanceGetAll();
            provenanceGetAll.run(requestObject, this::reply);
        }
        else invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // post, action, delete, put and patch each reject the request at once without building a
        // RequestObject.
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
