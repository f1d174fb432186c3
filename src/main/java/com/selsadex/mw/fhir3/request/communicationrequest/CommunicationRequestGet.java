/*
 * Fetches one CommunicationRequest resource by its id path parameter. callAPI builds the URL from
 * StaticVariable.FHIR_CONTEXT, and processResponse hands the reply to the inherited
 * processResponseForGetResource under KEY. transformResponse casts the value stored under KEY to a
 * dstu2 CommunicationRequest and writes it as Gson JSON into the final response. transformRequest
 * and filterResult pass the RequestObject on as it came.
 */
package com.selsadex.mw.fhir3.request.communicationrequest;

import ca.uhn.fhir.model.dstu2.resource.CommunicationRequest;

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

public class CommunicationRequestGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationRequestGet.class);

    private static final String URI = "/CommunicationRequest/";

    /**
     * The local-store key shared by processResponse and transformResponse, so the two must agree
     * on this exact string.
     */
    private static final String KEY = "CommunicationRequestGet";

    public CommunicationRequestGet() {
    }

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // URL-encoding keeps the id in a single path segment. An absent id makes encode return
        // null, which string concatenation writes as the text "null".
        final String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));

        processGETRequest(uriString, requestObject, callBack);
    }

    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this only wraps the checked exception in
            // an unchecked one.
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
            CommunicationRequest communicationrequest = (CommunicationRequest) requestObject.getLocalStore().get(KEY);
            // A null value leaves the final response untouched, while the callback below still
            // reports success.
            if (null != communicationrequest) {
                requestObject.setFinalRespose(new Gson().toJson(communicationrequest));
            }
            callBack.handle(new AsyncResultImpl(requestObject));
        } catch (Exception ex) {
            LOGGER.error("Error in transformResponse of {0}", ex, KEY);
            callBack.handle(new AsyncResultImpl(requestObject, ex));
        }
    }

}
