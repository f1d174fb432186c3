/*
 * Searches ImagingObjectSelection resources on the FHIR server using optional query filters and
 * returns the matching bundle entries as a JSON array. callAPI maps request parameters to FHIR
 * search parameters, seeds the local store under KEY with an empty list and issues the GET.
 * processResponse passes the reply body, KEY and the FHIR context to the bundle helper.
 * transformResponse then reads the list under KEY and serializes it, unless the final response
 * already holds the BR status code. transformRequest and filterResult pass the request object on
 * unchanged.
 */
package com.selsadex.mw.fhir3.request.imagingobjectselection;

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
 * Get all ImagingObjectSelection.
 *
 */
public class ImagingObjectSelectionGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImagingObjectSelectionGetAll.class);

    /**
     * Filters are appended after "?" as name=value pairs.
     */
    private static final String URI = "/ImagingObjectSelection?";
    /**
     * Ties the list seeded in callAPI to the one read in transformResponse, and is also handed to
     * the bundle helper in processResponse.
     */
    private static final String KEY = "ImagingObjectSelectionGetAll";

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
        String title = request.getParam("title");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");

        // Each present filter is URL-encoded and followed by "&", and empty parameters are
        // skipped. With patient 7 and author "A B", the query becomes
        // patient=7&author=A+B&_pretty=true.
        if(Utils.isNotEmpty(patientId)){
            uriBuilder.append("patient=").append(encode(patientId)).append("&");
        }
        if(Utils.isNotEmpty(author)){
            uriBuilder.append("author=").append(encode(author)).append("&");
        }
        if(Utils.isNotEmpty(title)){
            uriBuilder.append("title=").append(encode(title)).append("&");
        }
        // fromDate and toDate both map to authoring-time with the FHIR ge and le prefixes. Giving
        // both sends two authoring-time parameters that bound an inclusive range, and either one
        // may be sent alone.
        if(Utils.isNotEmpty(fromDate)){
            uriBuilder.append("authoring-time=ge").append(encode(fromDate)).append("&");
        }
        if(Utils.isNotEmpty(toDate)){
            uriBuilder.append("authoring-time=le").append(encode(toDate)).append("&");
        }

        // Ending with _pretty=true absorbs the "&" left by the last filter and keeps the query
        // valid when no filter is given.
        uriBuilder.append("_pretty=true");

        // Without this seed, a reply that stores nothing under KEY would make transformResponse
        // serialize null instead of [].
        requestObject.getLocalStore().put(KEY, new ArrayList<>());
        processGETRequest(uriBuilder.toString(), requestObject, callBack);
    }

    /**
     * Java platforms must support UTF-8, so the checked exception is rethrown unchecked rather
     * than declared by every caller.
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
            // A final response matching the BR code, in any letter case, is kept as the reply.
            // Anything else, including null, which equalsIgnoreCase treats as unequal, is replaced
            // by the entry list as JSON. A stored value that is not a List throws here and reaches
            // the catch.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(new Gson().toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }

    }
}
