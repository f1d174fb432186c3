/*
 * Serves imaging-study requests over Vert.x HTTP. Each GET handler first validates the query
 * parameters against a fixed list with validateAnyQueryParams. If the check passes, it runs
 * ImagingStudyGet or ImagingStudyGetAll on a fresh RequestObject and replies through reply. If
 * not, it calls invalidMethodArguments with that list. All other verbs are refused by
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.imagingstudy.ImagingStudyGet;
import com.selsadex.mw.fhir3.request.imagingstudy.ImagingStudyGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ImagingStudyResource extends BaseResource {

    /**
     * Parameter names checked before one study is fetched.
     */
    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * Parameter names checked before a list of studies is fetched; they are also reported on
     * failure.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("order", "patient", "uid", "series");
    private static final String PATH = "/ImagingStudies*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // When the check fails, no runner is created and only invalidMethodArguments responds.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            ImagingStudyGet imagingStudyGet = new ImagingStudyGet();
            imagingStudyGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        // The list fetch repeats the get flow with the list-specific names.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            ImagingStudyGetAll imagingStudyGetAll = new ImagingStudyGetAll();
            imagingStudyGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    @Override
    protected void post(HttpServerRequest request) {
        // Writes and actions on this path are all rejected.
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
