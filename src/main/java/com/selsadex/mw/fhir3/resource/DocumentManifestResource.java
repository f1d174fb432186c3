/*
 * Offers read-only HTTP access to document manifests. get and getAll accept a request only when
 * validateAnyQueryParams approves its query parameters against the corresponding name list. They
 * then run a new DocumentManifestGet or DocumentManifestGetAll on a RequestObject and deliver the
 * outcome via reply. A failed check returns the list through invalidMethodArguments, and post,
 * action, delete, put and patch are refused by invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.documentmanifest.DocumentManifestGet;
import com.selsadex.mw.fhir3.request.documentmanifest.DocumentManifestGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class DocumentManifestResource extends BaseResource {

    /**
     * Single-record reads offer only id to the check, and this list is also the content of the
     * error response.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");

    /**
     * The eleven names passed to the check for getAll searches and echoed back in the failure
     * response.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList(
            "relatedid",
            "contentref",
            "relatedref",
            "author",
            "patient",
            "subject",
            "recipient",
            "description",
            "source",
            "type",
            "status"
    );

    private static final String PATH = "/DocumentManifests*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            DocumentManifestGet documentmanifestGet = new DocumentManifestGet();
            documentmanifestGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            DocumentManifestGetAll documentmanifestGetAll = new DocumentManifestGetAll();
            documentmanifestGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    /**
     * Manifests cannot be written; each mutating override ends in invalidMethod.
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
