/*
 * Fetches a single ImagingStudy by id from the FHIR server and answers with it as JSON. The shared
 * RequestObject carries state between the Fhir3RequestFlow hooks. callAPI sends a GET to the
 * study's URI, processResponse gives the body to the single-resource helper under KEY, and
 * transformResponse serializes the ImagingStudy found under that key. transformRequest and
 * filterResult only hand the request object back through the callback.
 */
package com.selsadex.mw.fhir3.request.imagingstudy;

import ca.uhn.fhir.model.dstu2.resource.ImagingStudy;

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
 * Get ImagingStudy.
 *
 */
public class ImagingStudyGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImagingStudyGet.class);

    private static final String URI = "/ImagingStudy/";
    /**
     * processResponse and transformResponse must agree on this key for the parsed study to be
     * found.
     */
    private static final String KEY = "ImagingStudyGet";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // The path has the form FHIR_CONTEXT + /ImagingStudy/ + id, so id abc gives
        // .../ImagingStudy/abc. The id is not URL-encoded, and a missing one becomes the text
        // null.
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
            // A stored value that is not an ImagingStudy fails this cast, and the failure is
            // returned through the callback. A missing entry keeps NF.
            ImagingStudy imagingStudy = (ImagingStudy) requestObject.getLocalStore().get(KEY);
            if (null != imagingStudy) {
                requestObject.setFinalRespose(new Gson().toJson(imagingStudy));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            // Logs the exception with KEY, then passes it back with the request object, so the
            // flow receives the error instead of a result.
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }

}
