/*
 * Searches DetectedIssue resources with optional filters taken from the request query and returns
 * the matching bundle entries as a JSON array. callAPI turns each non-empty filter into an encoded
 * query parameter and seeds the local store under KEY with an empty entry list. It then sends the
 * GET. processResponse passes KEY and FHIR_CONTEXT to processResponseForGetAllBundles.
 * transformResponse reads the list under KEY and serialises it with Gson unless the final response
 * already holds the BR status code.
 */
package com.selsadex.mw.fhir3.request.detectedissue;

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
 * List All DetectedIssue
 *
 */
public class DetectedIssueGetAll extends Fhir3RequestFlow {

    /**
     * Logger Object.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DetectedIssueGetAll.class);

    /**
     * The trailing '?' lets callAPI append "name=value&" pairs directly.
     */
    private static final String URI = "/DetectedIssue?";

    /**
     * Key for the entry list in the local store, written by callAPI, passed to
     * processResponseForGetAllBundles and read by transformResponse.
     */
    private static final String KEY = "DetectedIssueGetAll";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        HttpServerRequest request = requestObject.getRequest();
        StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
        String patientId = request.getParam("patient");
        String author = request.getParam("author");
        String implicated = request.getParam("implicated");
        String category = request.getParam("category");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");
        // A filter is added only when Utils.isNotEmpty accepts it, always in the order author,
        // patient, implicated, category, date. For example, patient "p 1" and category "x" give
        // "?patient=p+1&category=x&_pretty=true".
        if (Utils.isNotEmpty(author)) {
            uriBuilder.append("author=").append(encode(author)).append("&");
        }
        if (Utils.isNotEmpty(patientId)) {
            uriBuilder.append("patient=").append(encode(patientId)).append("&");
        }
        if (Utils.isNotEmpty(implicated)) {
            uriBuilder.append("implicated=").append(encode(implicated)).append("&");
        }
        if (Utils.isNotEmpty(category)) {
            uriBuilder.append("category=").append(encode(category)).append("&");
        }
        if (Utils.isNotEmpty(fromDate)) {
            // fromDate and toDate become two separate date parameters. The "ge" and "le"
            // comparators are written unencoded, and only the value is encoded.
            uriBuilder.append("date=ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("date=le").append(encode(toDate)).append("&");
        }
        // Appended in every case as the last parameter, so the "&" left by the last filter is
        // followed by this one. With no filters the query is just "?_pretty=true".
        uriBuilder.append("_pretty=true");
        // The list is stored before processGETRequest is called, so it is already in place under
        // KEY when the response handling receives that key.
        requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());

        processGETRequest(uriBuilder.toString(), requestObject, callBack);
    }

    /**
     * No null check, because callAPI calls it only for values that Utils.isNotEmpty has accepted.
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
        // Unlike the single-resource get, the bundle handler receives FHIR_CONTEXT as well as KEY.
        processResponseForGetAllBundles(buffer, KEY,StaticVariable.FHIR_CONTEXT,requestObject, callBack);

    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try{
            // Unchecked cast of the list that callAPI put under KEY.
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            // The raw entry list is serialised as is, and an empty list becomes "[]"; a BR
            // final response is kept.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(new Gson().toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        }catch(Exception e){
            // Logs the error and passes the RequestObject on as a failed result.
            LOGGER.error("Error in transformResponse of {0}",e,KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject,e));
        }
    }
}
