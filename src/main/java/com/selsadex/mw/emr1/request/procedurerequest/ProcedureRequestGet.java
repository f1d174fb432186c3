/*
 * Request flow that ProcedureRequestResource.get runs for a single procedure request. It extends
 * the generic RequestFlow directly, not EMR1RequestFlow, so it has no processRequest helper for
 * calling the EMR1 server.
 */
package com.selsadex.mw.emr1.request.procedurerequest;

import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.request.RequestFlow;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;

public class ProcedureRequestGet extends RequestFlow{
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    }
}
