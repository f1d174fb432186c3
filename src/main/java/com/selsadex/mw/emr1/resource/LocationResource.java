/*
 * Serves the Locations path, where only the get-all operation does work. It runs a LocationGetAll
 * flow on a new RequestObject and replies with the result. The get, post, action, delete, put and
 * patch operations all answer through invalidMethod.
 */
package com.selsadex.mw.emr1.resource;

import com.selsadex.mw.emr1.request.location.LocationGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

public class LocationResource extends BaseResource{

    private static final String PATH = "/Locations*";

    @Override
    protected String getPath() {
        return PATH;
    }

    protected void get(HttpServerRequest request) {
        invalidMethod(request);
    }

    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        LocationGetAll locationGetAll = new LocationGetAll();
        // Whatever the flow's callback delivers, success or failure, is passed to reply unchanged.
        locationGetAll.run(requestObject, callReply -> {
            this.reply(callReply);
        });
    }

    protected void post(HttpServerRequest request) {
        invalidMethod(request);
    }

    protected void action(HttpServerRequest request) {
        invalidMethod(request);
    }

    protected void delete(HttpServerRequest request) {
        invalidMethod(request);
    }

    protected void put(HttpServerRequest request) {
        invalidMethod(request);
    }

    protected void patch(HttpServerRequest request) {
        invalidMethod(request);
    }

}
