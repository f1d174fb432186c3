/*
 * Fetches one DetectedIssue by the "id" request parameter and returns it as JSON. The class fills
 * in the hooks of Fhir3RequestFlow: the request and filter hooks pass the RequestObject through
 * unchanged, and callAPI builds the resource path and sends the GET. processResponse hands the
 * reply buffer to processResponseForGetResource under KEY, and transformResponse reads that same
 * key back from the local store. The RequestObject carries the shared state, both the incoming
 * HTTP request and the local store.
 */
package com.selsadex.mw.fhir3.request.detectedissue;

import ca.uhn.fhir.model.dstu2.resource.DetectedIssue;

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
 * Get Single DetectedIssue By Id
 *
 */
public class DetectedIssueGet extends Fhir3RequestFlow {

    /**
     * Logger Object.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DetectedIssueGet.class);

    private static final String URI = "/DetectedIssue/";

    /**
     * Local-store key that processResponse passes to processResponseForGetResource and
     * transformResponse reads back, so both uses must stay the same.
     */
    private static final String KEY = "DetectedIssueGet";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // The id is URL-encoded so that reserved characters stay inside the path segment, for
        // example "a/b" becomes "a%2Fb" and cannot add an extra path level.
        String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Returns null for null input. URLEncoder applies form encoding, so a space becomes "+". The
     * JVM always supports UTF-8, so the checked exception is only rethrown unchecked.
     */
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetResource(buffer, KEY, requestObject, callBack);

    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));

    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try{
            // If nothing is stored under KEY, the cast yields null and the NF final response is
            // kept.
            DetectedIssue detectedIssue = (DetectedIssue) requestObject.getLocalStore().get(KEY);
            if (null != detectedIssue) {
                // Gson builds the JSON by reflection over the model object's fields, not through a
                // FHIR parser.
                requestObject.setFinalRespose(new Gson().toJson(detectedIssue));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        }catch(Exception e){
            // On any failure the error is logged, and the same RequestObject is passed on as a
            // failed result with the exception.
            LOGGER.error("Error in transformResponse of {0}",e,KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject,e));
        }
    }
}
