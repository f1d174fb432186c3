/*
 * Searches Orders by any mix of detail, patient, source, target, subject and a date range: callAPI
 * turns each non-empty request parameter into a query term, seeds an empty list under KEY and
 * issues the GET, processResponse passes the reply to the shared bundle handler with the same KEY,
 * and transformResponse serialises the collected Bundle.Entry list with Gson. A BR final response
 * is left untouched, and transformRequest and filterResult return the request object unchanged.
 */
package com.selsadex.mw.fhir3.request.order;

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
 * Fetches all Orders matching the given search parameters.
 **/
public class OrderGetAll extends Fhir3RequestFlow {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderGetAll.class);
    /**
     * Base Uri for this request
     */
    private static final String URI = "/Order?";

    /**
     * The key of this flow.
     */
    private static final String KEY = "OrderGetAll";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        HttpServerRequest httpServerRequest = requestObject.getRequest();
        StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
        String patientId = httpServerRequest.getParam("patient");
        String detail = httpServerRequest.getParam("detail");
        String source = httpServerRequest.getParam("source");
        String target = httpServerRequest.getParam("target");
        String subject = httpServerRequest.getParam("subject");
        String fromDate = httpServerRequest.getParam("fromDate");
        String toDate = httpServerRequest.getParam("toDate");

        // Terms are added in a fixed order (detail, patient, source, target, subject, date), each
        // ending in "&"; empty or absent parameters are skipped.
        if (Utils.isNotEmpty(detail)) {
            uri.append("detail=").append(encode(detail)).append("&");
        }
        if (Utils.isNotEmpty(patientId)) {
            uri.append("patient=").append(encode(patientId)).append("&");
        }
        if (Utils.isNotEmpty(source)) {
            uri.append("source=").append(encode(source)).append("&");
        }
        if (Utils.isNotEmpty(target)) {
            uri.append("target=").append(encode(target)).append("&");
        }
        if (Utils.isNotEmpty(subject)) {
            uri.append("subject=").append(encode(subject)).append("&");
        }
        // fromDate and toDate both map to the "date" parameter, with "ge" and "le" after "date=".
        // Both given: "date=geX&date=leY&", which bounds the range from both sides.
        if (Utils.isNotEmpty(fromDate)) {
            // The value after "ge" is encoded too, so a ":" in a time becomes "%3A".
            uri.append("date=ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uri.append("date=le").append(encode(toDate)).append("&");
        }
        // This term always comes last and absorbs the trailing "&"; patient 7 and target 9 give
        // FHIR_CONTEXT + "/Order?patient=7&target=9&_pretty=true".
        uri.append("_pretty=true");
        // Seeding KEY with a list means transformResponse has a list to serialise; if no entries
        // are added, the result is "[]".
        requestObject.getLocalStore().put(KEY,new ArrayList<>());
        processGETRequest(uri.toString(), requestObject, callBack);
    }

    /**
     * Query values keep URLEncoder's "+" for spaces, which query strings read as a space.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void processResponse(Buffer message, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // FHIR_CONTEXT is passed as the base for collecting bundle entries under KEY.
        processResponseForGetAllBundles(message, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // The list is read before the BR check but is used only when the final response is not
            // BR, compared ignoring case.
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            Gson gson = new Gson();
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                // The raw Bundle.Entry list is serialised as is, with no mapping to a local model
                // and no reply wrapper.
                requestObject.setFinalRespose(gson.toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            // The failure is logged with KEY and returned as a failed result carrying the request
            // object.
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
