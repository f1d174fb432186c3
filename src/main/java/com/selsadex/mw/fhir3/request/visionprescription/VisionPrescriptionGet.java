package com.selsadex.mw.fhir3.request.visionprescription;

import ca.uhn.fhir.model.dstu2.resource.VisionPrescription;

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
 * The VisionPrescriptionGet request reads a single VisionPrescription resource by its id from the FHIR server
 * and returns it to the client as JSON.
 */
public class VisionPrescriptionGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(VisionPrescriptionGet.class);
    /**
     * The trailing slash is needed because the encoded id is appended directly, giving for example
     * "/VisionPrescription/abc".
     */
    private static final String URI = "/VisionPrescription/";
    private static final String KEY = "VisionPrescriptionGet";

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

        final String id = requestObject.getRequest().getParam("id");
        // The id is encoded as a single path segment, so a "/" or "?" inside it cannot add path
        // levels or begin a query string.
        final String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(id);
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * URLEncoder produces form encoding, where a space is "+". In a path that would mean a literal
     * plus, so "+" is replaced by "%20". Real plus signs are already "%2B" and are unaffected: "x
     * y+z" becomes "x%20y%2Bz". Null passes through unchanged.
     */
    private static String encodePathSegment(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by the Java platform, so this branch is not expected. It
            // is wrapped unchecked to keep the checked exception out of the signature.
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
            // The value is read from the local store under the same KEY that processResponse
            // received. A stored object of another type fails the cast and is reported by the
            // catch below. A missing one becomes null and keeps the NF.
            final VisionPrescription visionPrescription = (VisionPrescription) requestObject.getLocalStore().get(KEY);
            final String finalRespose = new Gson().toJson(visionPrescription);
            if (null != visionPrescription) {
                requestObject.setFinalRespose(finalRespose);
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));

        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            // Errors are returned through the callback with the request object attached instead of
            // propagating to the caller.
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
