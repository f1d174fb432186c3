/*
 * Serves a request for one Communication resource by its id. callAPI relays it as a GET to a path
 * built from StaticVariable.FHIR_CONTEXT, and processResponse hands the reply to the inherited
 * processResponseForGetResource under KEY. The local-store entry named KEY is the state shared
 * with transformResponse. transformResponse reads that entry back, casts it to a dstu2
 * Communication and writes it as Gson JSON into the final response. transformRequest and
 * filterResult pass the RequestObject on unchanged.
 */
package com.selsadex.mw.fhir3.request.communication;

import ca.uhn.fhir.model.dstu2.resource.Communication;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommunicationGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationGet.class);

    private static final String URI = "/Communication/";

    /**
     * Names the local-store slot that processResponse passes to the inherited helper and
     * transformResponse reads back, so both steps must use this same string.
     */
    private static final String KEY = "CommunicationGet";

    public CommunicationGet() {
    }

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // The id is URL-encoded so that characters such as "/" or spaces stay inside one path
        // segment, for example id "a b/c" becomes ".../Communication/a+b%2Fc".
        String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
        processGETRequest(uriString, requestObject, callBack);
    }

    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetResource(buffer, KEY, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        callBack.handle(new AsyncResultImpl(requestObject));

    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        try {
            Communication communication = (Communication) requestObject.getLocalStore().get(KEY);
            // When nothing is stored under KEY the final response is left as it was, and the
            // callback still reports success.
            if (null != communication) {
                requestObject.setFinalRespose(new Gson().toJson(communication));
            }
            callBack.handle(new AsyncResultImpl(requestObject));
        } catch (Exception ex) {
            LOGGER.error("Error in transformResponse of {0}", ex, KEY);
            callBack.handle(new AsyncResultImpl(requestObject, ex));
        }
    }

}
