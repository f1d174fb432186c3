/*
 * Fetches one ImagingObjectSelection by id from the FHIR server and returns it as JSON. Each hook
 * overridden from Fhir3RequestFlow takes the shared RequestObject and reports back through its
 * callback; transformRequest and filterResult pass it on unchanged. callAPI builds the resource
 * URI from the id path parameter and issues the GET. processResponse hands the reply body to a
 * shared helper under KEY. transformResponse reads the value stored under that same KEY from the
 * local store and serializes it with Gson.
 */
package com.selsadex.mw.fhir3.request.imagingobjectselection;

import ca.uhn.fhir.model.dstu2.resource.ImagingObjectSelection;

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

/**
 * Get ImagingObjectSelection.
 *
 */
public class ImagingObjectSelectionGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImagingObjectSelectionGet.class);

    private static final String URI = "/ImagingObjectSelection/";
    /**
     * Local-store key shared by processResponse and transformResponse. Both must use the same
     * string, or transformResponse will not find the parsed resource.
     */
    private static final String KEY = "ImagingObjectSelectionGet";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // The id is appended without encoding. For id 42 the URI is FHIR_CONTEXT followed by
        // /ImagingObjectSelection/42, and a missing id is concatenated as the text null.
        String uriString = StaticVariable.FHIR_CONTEXT + URI + requestObject.getRequest().getParam("id");
        processGETRequest(uriString, requestObject, callBack);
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
        try {
            // The cast fails if the stored value is not an ImagingObjectSelection. That exception
            // is caught below and returned as a failed result. A missing entry keeps the NF
            // final response.
            ImagingObjectSelection objectSelection = (ImagingObjectSelection) requestObject.getLocalStore().get(KEY);
            if (null != objectSelection) {
                // Gson serializes the resource object's fields directly, and the result becomes
                // the final response sent back to the caller.
                requestObject.setFinalRespose(new Gson().toJson(objectSelection));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            // The key is logged so the failing request type can be identified before the exception
            // is passed back with the request object.
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }

}
