package com.selsadex.mw.fhir3.request.visionprescription;

import ca.uhn.fhir.model.dstu2.resource.Bundle;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The VisionPrescriptionGetAll request searches VisionPrescription resources on the FHIR server using the search
 * parameters given by the client and returns the found entries as JSON.
 */
public class VisionPrescriptionGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(VisionPrescriptionGetAll.class);
    /**
     * The "?" lets parameters follow directly. With no filters the request is
     * "/VisionPrescription?_pretty=true".
     */
    private static final String URI = "/VisionPrescription?";
    private static final String KEY = "VisionPrescriptionGetAll";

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
     * Call API - Build the search query from the request parameters and send it to the server.
     *
     * @param requestObject request object.
     * @param callBack      AsyncResult that will be returned to caller once request completed.
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        HttpServerRequest request = requestObject.getRequest();
        StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

        // The client's "patient" parameter is read into patientId and sent under the same name.
        String patientId = request.getParam("patient");
        String encounter = request.getParam("encounter");
        String prescriber = request.getParam("prescriber");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");

        // Every filter is appended only when non-empty and is followed by "&". The "_pretty=true"
        // added last takes the final separator, so patient "p1" alone gives
        // "/VisionPrescription?patient=p1&_pretty=true".
        if (Utils.isNotEmpty(encounter)) {
            uriBuilder.append("encounter=").append(encode(encounter)).append("&");
        }
        if (Utils.isNotEmpty(patientId)) {
            uriBuilder.append("patient=").append(encode(patientId)).append("&");
        }
        if (Utils.isNotEmpty(prescriber)) {
            uriBuilder.append("prescriber=").append(encode(prescriber)).append("&");
        }
        if (Utils.isNotEmpty(fromDate)) {
            // fromDate and toDate both map to datewritten, so supplying both repeats the name,
            // once per bound. The "ge" and "le" text goes in unencoded, and only the date value is
            // encoded.
            uriBuilder.append("datewritten=ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("datewritten=le").append(encode(toDate)).append("&");
        }
        uriBuilder.append("_pretty=true");
        // An empty list is stored under KEY before the call, so transformResponse always has a
        // list to serialize. With nothing added, the response is "[]".
        requestObject.getLocalStore().put(KEY, new ArrayList<>());
        processGETRequest(uriBuilder.toString(), requestObject, callBack);
    }

    /**
     * Form encoding fits query values. Spaces become "+", and "&" or "=" are escaped, so a value
     * cannot break into extra parameters. Callers check for non-empty first, so null is never
     * passed.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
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
        processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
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
     * Transform Response - Serialize the stored bundle entries to JSON as the final response.
     *
     * @param requestObject request object.
     * @param callBack      AsyncResult that will be returned to caller once request completed.
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // The cast is unchecked. Only the List type is checked at runtime, not its element
            // type.
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            final String finalRespose = new Gson().toJson(entryList);
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(finalRespose);
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));

        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
