/*
 * Searches ImagingStudy resources on the FHIR server by optional order, patient, uid, series and
 * start-date filters and replies with the matching bundle entries as a JSON array. callAPI turns
 * present request parameters into an encoded FHIR search query, seeds KEY in the local store with
 * an empty list and sends the GET. processResponse forwards the body, KEY and FHIR context to the
 * bundle helper. transformResponse serializes the list under KEY unless the final response is
 * already the BR code. transformRequest and filterResult return the request object untouched.
 */
package com.selsadex.mw.fhir3.request.imagingstudy;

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
 * Get all ImagingStudy.
 *
 */
public class ImagingStudyGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImagingStudyGetAll.class);

    /**
     * Filters are appended after "?" as name=value pairs.
     */
    private static final String URI = "/ImagingStudy?";
    /**
     * Links the list seeded in callAPI, the bundle helper call and the list read in
     * transformResponse.
     */
    private static final String KEY = "ImagingStudyGetAll";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        HttpServerRequest request = requestObject.getRequest();
        StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

        String patientId = request.getParam("patient");
        String order = request.getParam("order");
        String uid = request.getParam("uid");
        String series = request.getParam("series");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");

        // Filters are appended in a fixed order (order, patient, uid, series, then the started
        // range), each encoded and ending with "&". For order o1 and series "s 2", the query
        // becomes order=o1&series=s+2&_pretty=true.
        if(Utils.isNotEmpty(order)){
            uriBuilder.append("order=").append(encode(order)).append("&");
        }
        if(Utils.isNotEmpty(patientId)){
            uriBuilder.append("patient=").append(encode(patientId)).append("&");
        }
        if(Utils.isNotEmpty(uid)){
            uriBuilder.append("uid=").append(encode(uid)).append("&");
        }
        if(Utils.isNotEmpty(series)){
            uriBuilder.append("series=").append(encode(series)).append("&");
        }
        // started=ge and started=le use FHIR search prefixes for inclusive lower and upper bounds,
        // and either may be sent alone.
        if(Utils.isNotEmpty(fromDate)){
            uriBuilder.append("started=ge").append(encode(fromDate)).append("&");
        }
        if(Utils.isNotEmpty(toDate)){
            uriBuilder.append("started=le").append(encode(toDate)).append("&");
        }

        // Appending _pretty=true last absorbs the "&" left by the previous filter and keeps the
        // query valid when no filter is present.
        uriBuilder.append("_pretty=true");

        // The empty list ensures transformResponse has a list to serialize, producing [] rather
        // than null when nothing else is stored under KEY.
        requestObject.getLocalStore().put(KEY, new ArrayList<>());
        processGETRequest(uriBuilder.toString(), requestObject, callBack);
    }

    /**
     * UTF-8 support is mandatory on every Java platform, so the checked exception is wrapped
     * unchecked instead of declared.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            // equalsIgnoreCase returns false for a null final response, so only a BR code is
            // preserved. Every other value is overwritten with the entry list as JSON.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(new Gson().toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            // A value under KEY that is not a List fails the cast above and is logged here with
            // KEY before being returned through the callback.
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }

    }
}
