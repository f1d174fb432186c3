package com.selsadex.mw.fhir3.request.substance;

import ca.uhn.fhir.model.dstu2.resource.Substance;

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

/**
 * The SubstanceGet request reads a single Substance resource by its id from the FHIR server
 * and returns it to the client as JSON.
 */
public class SubstanceGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubstanceGet.class);
    /**
     * The trailing slash is needed because the encoded id is appended directly, giving for example
     * "/Substance/abc".
     */
    private static final String URI = "/Substance/";
    private static final String KEY = "SubstanceGet";


    /**
     * Transform Request - The request is passed on unchanged.
     *
     * @param requestObject request object.
     * @param callBack      AsyncResult that will be returned to caller once request completed.
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Call API - Send the GET request for the given id to the server.
     *
     * @param requestObject request object.
     * @param callBack      AsyncResult that will be returned to caller once request completed.
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        // The id is encoded as one path segment, so characters such as "/" or "?" stay part of the
        // id and do not change the path or start a query.
        final String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(requestObject.getRequest().getParam("id"));
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Form encoding turns a space into "+", which a path reads as a literal plus, so spaces are
     * rewritten to "%20". A real "+" is already "%2B" by then and is left alone: "a b+c" becomes
     * "a%20b%2Bc". Null is returned as it is.
     */
    private static String encodePathSegment(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the Java platform, so this is not expected to happen.
            // It is rethrown unchecked so the method declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Process Response - Process the response received from server APIs.
     *
     * @param buffer        response buffer, received by call API.
     * @param requestObject request object.
     * @param callBack      AsyncResult that will be returned to caller once request completed.
     */
    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        processResponseForGetResource(buffer, KEY, requestObject, callBack);
    }

    /**
     * Filter Result - No filtering is applied; the result is passed on unchanged.
     *
     * @param requestObject request object.
     * @param callBack      AsyncResult that will be returned to caller once request completed.
     */
    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Transform Response - Serialize the stored resource to JSON as the final response.
     *
     * @param requestObject request object.
     * @param callBack      AsyncResult that will be returned to caller once request completed.
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // Reads what processResponse stored under the same KEY. A value of another type fails
            // the cast and is reported through the catch below. An absent value gives null, which
            // keeps the NF final response.
            final Substance substance = (Substance) requestObject.getLocalStore().get(KEY);
            final String finalRespose = new Gson().toJson(substance);
            if (null != substance) {
                requestObject.setFinalRespose(finalRespose);
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            // The failure is passed back through the callback, not thrown, and carries the request
            // object together with the exception.
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
