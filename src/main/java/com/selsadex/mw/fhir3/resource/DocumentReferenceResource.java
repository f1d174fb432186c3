/*
 * Exposes document references for reading over HTTP. get and getAll check the query parameters
 * against their list before doing any work. A request that passes becomes a RequestObject run by a
 * new DocumentReferenceGet or DocumentReferenceGetAll, whose result goes to reply. One that fails
 * is answered by invalidMethodArguments with the list. The write-style methods are all turned away
 * through invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.documentreference.DocumentReferenceGet;
import com.selsadex.mw.fhir3.request.documentreference.DocumentReferenceGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class DocumentReferenceResource extends BaseResource {

    /**
     * The one name checked for single-record reads, also echoed when that check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");

    /**
     * The twenty-two search names for getAll, written in lowercase without separators;
     * invalidMethodArguments echoes the same list on failure.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList(
            "securitylabel",
            "relatedid",
            "custodian",
            "author",
            "subject",
            "format",
            "description",
            "language",
            "encounter",
            "type",
            "relation",
            "setting",
            "relatedref",
            "patient",
            "location",
            "event",
            "relatesto",
            "relationship",
            "authenticator",
            "class",
            "facility",
            "status"
    );

    private static final String PATH = "/DocumentReferences*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            // The class keeps no per-request fields, and each call builds its own
            // DocumentReferenceGet.
            DocumentReferenceGet documentreferenceGet = new DocumentReferenceGet();
            documentreferenceGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            DocumentReferenceGetAll documentreferenceGetAll = new DocumentReferenceGetAll();
            documentreferenceGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    /**
     * Document references are not writable here; this and each later override answer through
     * invalidMethod.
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
