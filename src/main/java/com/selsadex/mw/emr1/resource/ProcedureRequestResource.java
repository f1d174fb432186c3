/*
 * Serves the ProcedureRequests path. Once the query parameters pass validateAnyQueryParams, get
 * runs ProcedureRequestGet and getAll runs ProcedureRequestGetAll, each on a new RequestObject. If
 * they fail, invalidMethodArguments answers with the matching parameter list. Flow results go to
 * reply unchanged, and the other HTTP operations answer through invalidMethod.
 */
package com.selsadex.mw.emr1.resource;

import com.selsadex.mw.emr1.request.procedurerequest.ProcedureRequestGet;
import com.selsadex.mw.emr1.request.procedurerequest.ProcedureRequestGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.Arrays;
import java.util.List;

public class ProcedureRequestResource extends BaseResource{

    private static final List<String> REQUIRED_PARAMS_GET = Arrays.asList("patient");
    /**
     * These are the parameters getAll checks; they match the patientId, fromDate and toDate
     * placeholders in ProcedureRequestGetAll's URI template, while encounterId, type and status
     * come from that class's defaults.
     */
    private static final List<String> REQUIRED_PARAMS_GET_ALL = Arrays.asList("patientId", "fromDate", "toDate");
    private static final String PATH = "/ProcedureRequests*";

    @Override
    protected String getPath() {
        return PATH;
    }

    protected void get(HttpServerRequest request) {
        if(validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET)) {
            RequestObject requestObject = new RequestObject(request);
            ProcedureRequestGet procedureRequestGet = new ProcedureRequestGet();
            procedureRequestGet.run(requestObject, callReply -> {
                this.reply(callReply);
            });
        }
        else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET);
        }
    }

    /**
     * When validation fails, no flow is created, so nothing is sent to the EMR1 server.
     */
    protected void getAll(HttpServerRequest request) {
        if(validateAnyQueryParams(request.params(), REQUIRED_PARAMS_GET_ALL)) {
            RequestObject requestObject = new RequestObject(request);
            ProcedureRequestGetAll procedureRequestGetAll = new ProcedureRequestGetAll();
            procedureRequestGetAll.run(requestObject, callReply -> {
                this.reply(callReply);
            });
        }
        else {
            invalidMethodArguments(request, REQUIRED_PARAMS_GET_ALL);
        }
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
