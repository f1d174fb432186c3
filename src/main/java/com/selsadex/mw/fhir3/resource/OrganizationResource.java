/*
 * Serves organization lookups under PATH and rejects changes by sending post, action, delete, put
 * and patch to invalidMethod. Each read first passes the request params to validateAnyQueryParams
 * with REQUIRED_PARAMS_GET for get or REQUIRED_PARAMS_GET_ALL for getAll. On success the request
 * is wrapped in a RequestObject and run by a new OrganizationGet or OrganizationGetAll, with reply
 * as the callback. On failure invalidMethodArguments receives the request and the list that was
 * checked.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.organization.OrganizationGet;
import com.selsadex.mw.fhir3.request.organization.OrganizationGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class OrganizationResource extends BaseResource {

    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("id");
    /**
     * List-read parameter names, including addresscity; getAll checks against these and passes the
     * same list to invalidMethodArguments when the check fails.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays
            .asList("name", "addresscity", "partof", "type");
    private static final String PATH = "/Organizations*";

    @Override
    protected String getPath() { return PATH; }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            OrganizationGet organizationGet = new OrganizationGet();
            organizationGet.run(requestObject, this::reply);
        } else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            OrganizationGetAll organizationGetAll = new OrganizationGetAll();
            organizationGetAll.run(requestObject, this::reply);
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
