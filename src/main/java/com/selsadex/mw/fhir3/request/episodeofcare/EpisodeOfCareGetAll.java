package com.selsadex.mw.fhir3.request.episodeofcare;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler to get EpisodeOfCare matching Search criteria
 * <ul>
 * <li>connect to FHIR server</li>
 * <li>Fetch EpisodeOfCare matching search criteria from FHIR</li>
 * </ul>
 *
 */
public class EpisodeOfCareGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(EpisodeOfCareGetAll.class);
    private static final String URI = "/EpisodeOfCare?";
    private static final String KEY = "EpisodeOfCareGetAll";

    /**
     * No request JSON. No processing
     *
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Call GET API on FHIR
     *
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        HttpServerRequest httpServerRequest = requestObject.getRequest();
        StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

        String patientId = httpServerRequest.getParam("patient");
        String teammember = httpServerRequest.getParam("teammember");
        String caremanager = httpServerRequest.getParam("caremanager");
        String condition = httpServerRequest.getParam("condition");
        String incomingreferral = httpServerRequest.getParam("incomingreferral");
        String organization = httpServerRequest.getParam("organization");
        String status = httpServerRequest.getParam("status");
        String type = httpServerRequest.getParam("type");
        String fromDate = httpServerRequest.getParam("fromDate");
        String toDate = httpServerRequest.getParam("toDate");

        // Each present filter ends with "&", and the closing "_pretty" parameter absorbs the last
        // one, so the query never ends in a separator. Filters that fail Utils.isNotEmpty are left
        // out entirely. Example: patient=12 and status=active give
        // "/EpisodeOfCare?patient=12&status=active&_pretty=true".
        if (Utils.isNotEmpty(patientId)) {
            // Values are form-encoded, so a space is sent as "+" and a comma inside a value as
            // %2C.
            uriBuilder.append("patient=").append(encodeQueryValue(patientId)).append("&");
        }
        if (Utils.isNotEmpty(teammember)) {
            uriBuilder.append("team-member=").append(encodeQueryValue(teammember)).append("&");
        }
        if (Utils.isNotEmpty(caremanager)) {
            uriBuilder.append("care-manager=").append(encodeQueryValue(caremanager)).append("&");
        }
        if (Utils.isNotEmpty(condition)) {
            uriBuilder.append("condition=").append(encodeQueryValue(condition)).append("&");
        }
        if (Utils.isNotEmpty(incomingreferral)) {
            uriBuilder.append("incomingreferral=").append(encodeQueryValue(incomingreferral)).append("&");
        }
        if (Utils.isNotEmpty(organization)) {
            uriBuilder.append("organization=").append(encodeQueryValue(organization)).append("&");
        }
        if (Utils.isNotEmpty(status)) {
            uriBuilder.append("status=").append(encodeQueryValue(status)).append("&");
        }
        if (Utils.isNotEmpty(type)) {
            uriBuilder.append("type=").append(encodeQueryValue(type)).append("&");
        }
        // Both bounds use the same "date" parameter. The "ge" or "le" prefix is written unencoded
        // ahead of the encoded value. With both set, the server receives two date clauses that
        // together bound a range.
        if (Utils.isNotEmpty(fromDate)) {
            uriBuilder.append("date=ge").append(encodeQueryValue(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("date=le").append(encodeQueryValue(toDate)).append("&");
        }

        uriBuilder.append("_pretty=true");

        // The list under KEY is reset to empty before the call, so entries for this request start
        // from nothing.
        requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
        processGETRequest(uriBuilder.toString(), requestObject, callBack);
    }

    /**
     * Spaces stay as "+", which a query string reads as a space. UTF-8 is always present, so the
     * catch cannot fire.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Process response, write to requestObject
     *
     * @param responseBuffer
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void processResponse(Buffer responseBuffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetAllBundles(responseBuffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    /**
     * Filter result
     *
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Transform final response
     *
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // The unchecked cast does not check element types. Gson serializes whatever list is
            // stored: an empty list becomes "[]". A BR final response is kept.
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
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
