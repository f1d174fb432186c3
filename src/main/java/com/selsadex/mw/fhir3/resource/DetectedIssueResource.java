/*
 * Provides read-only HTTP access to detected issues. get and getAll first ask
 * validateAnyQueryParams to accept the query parameters against the matching list. Only then do
 * they build a RequestObject and run a new DetectedIssueGet or DetectedIssueGetAll, with reply
 * receiving the outcome. Rejected parameters go to invalidMethodArguments together with that list,
 * and all write-style methods answer through invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.detectedissue.DetectedIssueGet;
import com.selsadex.mw.fhir3.request.detectedissue.DetectedIssueGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class DetectedIssueResource extends BaseResource {

    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");

    /**
     * The four names checked for getAll; invalidMethodArguments also reports this list when the
     * check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList(
            "author",
            "patient",
            "implicated",
            "category"
    );

    private static final String PATH = "/DetectedIssues*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            // The RequestObject is created only after the check passes, so a rejected request
            // never reaches DetectedIssueGet.
            RequestObject requestObject = new RequestObject(request);
            DetectedIssueGet detectedIssueGet = new DetectedIssueGet();
            detectedIssueGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            DetectedIssueGetAll detectedIssueGetAll = new DetectedIssueGetAll();
            detectedIssueGetAll.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
    }

    /**
     * Refused outright, as are action, delete, put and patch below.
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
