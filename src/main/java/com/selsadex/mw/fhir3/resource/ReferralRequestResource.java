/*
 * Exposes referral-request reads through BaseResource, implementing get and getAll and rejecting
 * every other method. Each read checks request.params() against its own name list with
 * validateAnyQueryParams. A passing request is wrapped in a RequestObject and run by a newly built
 * ReferralRequestGet or ReferralRequestGetAll, whose result returns via reply. A failing one is
 * sent to invalidMethodArguments together with the list it was checked against.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.referral.ReferralRequestGet;
import com.selsadex.mw.fhir3.request.referral.ReferralRequestGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ReferralRequestResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Names for list queries; the single id list above guards the single-record path, and the two
     * lists are never mixed between get and getAll.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("patient", "requester", "recipient", "specialty", "type");

    private static final String PATH = "/ReferralRequests*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            ReferralRequestGet referralGet = new ReferralRequestGet();
            // The handler object is local and discarded after run, so each request gets
            // independent handler state.
            referralGet.run(requestObject, this::reply);
        }
        else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            ReferralRequestGetAll referralGetAll = new ReferralRequestGetAll();
            referralGetAll.run(requestObject, this::reply);
        }
        else invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // post, action, delete, put and patch share this one-line refusal.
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
