package com.selsadex.mw.fhir3.request.schedule;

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
 * The Schedule Get All Request
 *
 */
public class ScheduleGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleGetAll.class);

    /**
     * The path extension of this request
     */
    private static final String URI = "/Schedule?";

    /**
     * Local store key
     */
    private static final String KEY = "ScheduleGetAll";

    /**
     * Override this as no transformation needed for this resource
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // No request change is needed, so the object is handed straight back, unaltered.
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Override call api as it has a bundle to iterate
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // Each set parameter adds "name=value&". The closing "_pretty=true" is always added, so no
        // trailing "&" is left. Example: actor=A and type=T give
        // "/Schedule?actor=A&type=T&_pretty=true". With nothing set, the query is
        // "/Schedule?_pretty=true".
        HttpServerRequest req = requestObject.getRequest();
        StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
        String actor = req.getParam("actor");
        String from = req.getParam("fromDate");
        String to = req.getParam("toDate");
        String type = req.getParam("type");

        if(Utils.isNotEmpty(actor)) {
            uri.append("actor=").append(encode(actor)).append("&");
        }
        if(Utils.isNotEmpty(from)) {
            // The "ge" and "le" prefixes are written raw, and only the value is encoded. Both
            // bounds repeat the date parameter, so setting fromDate and toDate together sends a
            // range.
            uri.append("date=ge").append(encode(from)).append("&");
        }
        if(Utils.isNotEmpty(to)) {
            uri.append("date=le").append(encode(to)).append("&");
        }
        if(Utils.isNotEmpty(type)) {
            uri.append("type=").append(encode(type)).append("&");
        }
        uri.append("_pretty=true");

        // The empty list is stored before the request goes out. This way KEY already holds a List
        // when response handling, which gets the same KEY, runs, and transformResponse casts
        // whatever is found there.
        requestObject.getLocalStore().put(KEY, new ArrayList<>());

        processGETRequest(uri.toString(), requestObject, callBack);
    }

    /**
     * Form encoding fits query values: a space becomes "+", which a query reads as a space.
     * Example: "a b&c" gives "a+b%26c", so a value cannot start a new parameter.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Transforms the result
     * @param buffer The fhir response buffer
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    /**
     * Api has applied all filters
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Sets the resulting transformed resource as final response
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // The generic cast is unchecked. Only a non-List fails here, and that exception is
            // caught below. Element types are not checked.
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(new Gson().toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}",e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
