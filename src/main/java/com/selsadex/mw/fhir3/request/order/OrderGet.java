/*
 * Looks up one Order: callAPI issues a GET for the request's percent-encoded id, processResponse
 * passes the reply to the shared single-resource handler under KEY, and transformResponse
 * serialises the Order found under KEY with Gson. transformRequest and filterResult return the
 * request object unchanged.
 */
package com.selsadex.mw.fhir3.request.order;

import ca.uhn.fhir.model.dstu2.resource.Order;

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
import java.nio.charset.StandardCharsets;

/**
 * Fetches an Order by its id.
 **/
public class OrderGet extends Fhir3RequestFlow {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderGet.class);
    /**
     * Base Uri for this request
     */
    private static final String URI = "/Order/";

    /**
     * The key of this flow.
     */
    private static final String KEY = "OrderGet";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
      callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // The id is percent-encoded as one path segment.
        String uriString =  StaticVariable.FHIR_CONTEXT + URI+ encodePathSegment(requestObject.getRequest().getParam("id"));
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Spaces come out of URLEncoder as "+", which is a space only in query strings, so they are
     * swapped for "%20"; "a b/c" becomes "a%20b%2Fc". Null is returned unchanged instead of
     * reaching URLEncoder.
     */
    private static String encodePathSegment(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void processResponse(Buffer message, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // KEY must match the key that transformResponse reads the Order from.
        processResponseForGetResource(message,KEY,requestObject,callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // A missing entry keeps the NF final response.
            Order order = (Order)requestObject.getLocalStore().get(KEY);
            Gson gson = new Gson();
            if (null != order) {
                // Unlike the Observation flows, the HAPI Order object itself is serialised by
                // Gson, with no reply wrapper and no mapping to a local model.
                requestObject.setFinalRespose(gson.toJson(order));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            // Failures, such as a stored value that is not an Order, are logged with KEY and
            // returned as a failed result carrying the request object.
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
