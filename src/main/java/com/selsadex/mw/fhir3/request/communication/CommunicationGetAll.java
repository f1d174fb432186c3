/*
 * Searches Communication resources by turning optional query parameters of the incoming HTTP
 * request into a FHIR search URL that always ends with _pretty=true. Before sending the GET,
 * callAPI puts an empty list under KEY in the local store. processResponse then passes the reply,
 * the same KEY and the FHIR context to the inherited processResponseForGetAllBundles.
 * transformResponse serialises whatever list sits under KEY with Gson, unless the final response
 * already holds the ReplyStatus.BR status code. transformRequest and filterResult forward the
 * RequestObject unchanged.
 */
package com.selsadex.mw.fhir3.request.communication;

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

public class CommunicationGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationGetAll.class);

    /**
     * The trailing "?" lets each appended parameter start directly with its name.
     */
    private static final String URI = "/Communication?";

    private static final String KEY = "CommunicationGetAll";

    public CommunicationGetAll() {
    }

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        HttpServerRequest request = requestObject.getRequest();

        // Each filter appends "name=value&", so every parameter ends with "&" and needs no
        // separator check. For example, patient "123" and status "completed" give FHIR_CONTEXT +
        // "/Communication?patient=123&status=completed&_pretty=true". With no filters, only
        // "?_pretty=true" follows the path.
        StringBuilder requestBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

        String patientId = request.getParam("patient");
        String encounter = request.getParam("encounter");
        String recipient = request.getParam("recipient");
        String sender = request.getParam("sender");
        String requestString = request.getParam("request");
        String status = request.getParam("status");
        String receivedFromDate = request.getParam("receivedFromDate");
        String receivedToDate = request.getParam("receivedToDate");
        String sentFromDate = request.getParam("sentFromDate");
        String sentToDate = request.getParam("sentToDate");

        // A parameter is appended only where Utils.isEmpty is false. The order of these checks,
        // with encounter before patient, fixes the order of parameters in the URL.
        if (!Utils.isEmpty(encounter)) {
            requestBuilder.append("encounter=").append(encode(encounter)).append("&");
        }

        if (!Utils.isEmpty(patientId)) {
            requestBuilder.append("patient=").append(encode(patientId)).append("&");
        }
        if (!Utils.isEmpty(recipient)) {
            requestBuilder.append("recipient=").append(encode(recipient)).append("&");
        }
        if (!Utils.isEmpty(sender)) {
            requestBuilder.append("sender=").append(encode(sender)).append("&");
        }
        if (!Utils.isEmpty(requestString)) {
            requestBuilder.append("request=").append(encode(requestString)).append("&");
        }
        if (!Utils.isEmpty(status)) {
            requestBuilder.append("status=").append(encode(status)).append("&");
        }
        // The received and sent ranges each map two request parameters onto one search parameter.
        // The "ge" or "le" prefix is written unencoded before the encoded date, so either bound
        // may be given alone or both together, yielding received=ge...&received=le....
        if (!Utils.isEmpty(receivedFromDate)) {
            requestBuilder.append("received=ge").append(encode(receivedFromDate)).append("&");
        }
        if (!Utils.isEmpty(receivedToDate)) {
            requestBuilder.append("received=le").append(encode(receivedToDate)).append("&");
        }
        if (!Utils.isEmpty(sentFromDate)) {
            requestBuilder.append("sent=ge").append(encode(sentFromDate)).append("&");
        }
        if (!Utils.isEmpty(sentToDate)) {
            requestBuilder.append("sent=le").append(encode(sentToDate)).append("&");
        }
        // This is appended last with no "&" after it, which absorbs the separator left by the
        // previous filter.
        requestBuilder.append("_pretty=true");

        // Seeding KEY with an empty list before the call gives transformResponse a list to
        // serialise, which produces "[]" while the list stays empty.
        requestObject.getLocalStore().put(KEY, new ArrayList());

        processGETRequest(requestBuilder.toString(), requestObject, callBack);
    }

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
        processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        callBack.handle(new AsyncResultImpl(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        try {
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            // equalsIgnoreCase returns false for a null final response, so a null is overwritten
            // as well. Only a response matching the BR status code, in any letter case, is kept
            // instead of the list JSON.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(new Gson().toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl(requestObject));
        } catch (Exception ex) {
            LOGGER.error("Error in transformResponse of {0}", ex, KEY);
            callBack.handle(new AsyncResultImpl(requestObject, ex));
        }
    }

}
