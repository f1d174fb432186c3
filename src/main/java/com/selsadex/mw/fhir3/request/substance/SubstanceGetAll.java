package com.selsadex.mw.fhir3.request.substance;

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
 * The SubstanceGetAll request searches Substance resources on the FHIR server using the search
 * parameters given by the client and returns the found entries as JSON.
 */
public class SubstanceGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubstanceGetAll.class);
    /**
     * Ends with "?" because parameters are appended directly after it. With no filters the request
     * becomes "/Substance?_pretty=true".
     */
    private static final String URI = "/Substance?";
    private static final String KEY = "SubstanceGetAll";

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

        String containeridentifier = request.getParam("containeridentifier");
        String code = request.getParam("code");
        String quantity = request.getParam("quantity");
        String substance = request.getParam("substance");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");
        String category = request.getParam("category");

        // Each filter is added only when non-empty and always ends with "&". The fixed
        // "_pretty=true" appended last absorbs the final separator, so code "abc" gives
        // "/Substance?code=abc&_pretty=true".
        if (Utils.isNotEmpty(containeridentifier)) {
            // The client parameter containeridentifier is sent under the server name
            // container-identifier.
            uriBuilder.append("container-identifier=").append(encode(containeridentifier)).append("&");
        }
        if (Utils.isNotEmpty(code)) {
            uriBuilder.append("code=").append(encode(code)).append("&");
        }
        if (Utils.isNotEmpty(quantity)) {
            uriBuilder.append("quantity=").append(encode(quantity)).append("&");
        }
        if (Utils.isNotEmpty(substance)) {
            uriBuilder.append("substance=").append(encode(substance)).append("&");
        }
        if (Utils.isNotEmpty(fromDate)) {
            // fromDate and toDate both map to expiry, so when both are present the name appears
            // twice, once per bound. Only the date value is encoded. The "ge" and "le" text is
            // written as it stands.
            uriBuilder.append("expiry=ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("expiry=le").append(encode(toDate)).append("&");
        }
        if (Utils.isNotEmpty(category)) {
            uriBuilder.append("category=").append(encode(category)).append("&");
        }
        uriBuilder.append("_pretty=true");
        // Seeds an empty list under KEY before the call, so transformResponse always finds a list
        // to serialize. If no entries are added, the answer is "[]".
        requestObject.getLocalStore().put(KEY, new ArrayList<>());
        processGETRequest(uriBuilder.toString(), requestObject, callBack);

    }

    /**
     * Form encoding suits query values. A space becomes "+", and "&" or "=" become escapes, so a
     * value cannot split into extra parameters. It is only called after a non-empty check, so null
     * never reaches URLEncoder.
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
            // The cast is unchecked. Only the List type is verified here, not the type of its
            // elements.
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
