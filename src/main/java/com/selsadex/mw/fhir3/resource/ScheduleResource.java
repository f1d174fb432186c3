/*
 * Handles schedule requests as a BaseResource, serving only the single-record and list reads. get
 * checks for the id list and getAll for the actor and type list, each through
 * validateAnyQueryParams. A passing request is wrapped in a RequestObject and run by a new
 * ScheduleGet or ScheduleGetAll, with reply taking the result. A failing one goes to
 * invalidMethodArguments with the list it was checked against. Every write-style method ends in
 * invalidMethod.
 */
package com.selsadex.mw.fhir3.resource;

import com.selsadex.mw.fhir3.request.schedule.ScheduleGet;
import com.selsadex.mw.fhir3.request.schedule.ScheduleGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ScheduleResource extends BaseResource {
    private static final List<String> REQUIRED_PARAMS_GET =
            Arrays.asList("id");
    /**
     * Only two names guard the list query, the shortest such list among these resources.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL =
            Arrays.asList("actor", "type");

    private static final String PATH = "/Schedules*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // The check and the error call share REQUIRED_PARAMS_GET, keeping the reported names in
        // step with the tested ones.
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            ScheduleGet scheduleGet = new ScheduleGet();
            scheduleGet.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        if (validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            ScheduleGetAll scheduleGetAll = new ScheduleGetAll();
            scheduleGetAll.run(requestObject, this::reply);
        } else invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // Each write-style handler here returns invalidMethod for any input.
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
