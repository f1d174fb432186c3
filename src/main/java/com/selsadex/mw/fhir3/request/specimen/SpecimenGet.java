package com.selsadex.mw.fhir3.request.specimen;

import ca.uhn.fhir.model.dstu2.resource.Specimen;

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
 * A fhir3 request for reading a SPECIMEN
 *
 */
public class SpecimenGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpecimenGet.class);

    /**
     * The path extension of this request
     */
    private static final String URI = "/Specimen/";

    /**
     * Local store key
     */
    private static final String KEY = "SpecimenGet";

    /**
     * Override transform request as it is not needed for this resource
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // No request change is needed, so the object is handed straight back, unaltered.
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Override call API as this requires id to be appended
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // A missing id parameter turns into the text "null" through String.valueOf, so the request
        // goes to "/Specimen/null".
        String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Form encoding turns a space into "+", which a path does not read as a space, so "+" becomes
     * "%20". An input "+" is already "%2B" and is left alone. Example: "s 1/2" gives "s%201%2F2",
     * keeping the id one segment.
     */
    private static String encodePathSegment(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Override response process to cast result to Specimen resource
     * @param buffer The fhir response buffer
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetResource(buffer, KEY, requestObject, callBack);
    }

    /**
     * Override filter result method becuase SpecimenGet doesn't need it
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * override response transform as we need to get the Specimen object from local storge
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // A wrong stored type throws ClassCastException, which is caught below. A null entry
            // passes the cast and keeps the NF final response.
            Specimen fhirRes = (Specimen) requestObject.getLocalStore().get(KEY);
            if (null != fhirRes) {
                requestObject.setFinalRespose(new Gson().toJson(fhirRes));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
