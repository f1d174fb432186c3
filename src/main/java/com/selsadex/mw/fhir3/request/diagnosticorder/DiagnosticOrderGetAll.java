/*
 * Searches DiagnosticOrder resources with optional query filters and returns them mapped to
 * PxDiagnosticOrder objects in an SCS reply. callAPI builds the search URL from the non-empty
 * filters, seeds an empty entry list under KEY and sends the GET. The bundle entries come back
 * through processResponseForGetAllBundles under the same key. transformResponse maps each entry's
 * resource and wraps the list in the reply, unless the final response already holds the BR status
 * code.
 */
package com.selsadex.mw.fhir3.request.diagnosticorder;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.DiagnosticOrder;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.DiagnosticOrderResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxDiagnosticOrder;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * List All DiagnosticOrder
 *
 */
public class DiagnosticOrderGetAll extends Fhir3RequestFlow {

    /**
     * Logger Object.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticOrderGetAll.class);

    private static final String URI = "/DiagnosticOrder?";

    /**
     * Key shared by callAPI, processResponse and transformResponse for the entry list in the local
     * store.
     */
    private static final String KEY = "DiagnosticOrderGetAll";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        HttpServerRequest request = requestObject.getRequest();
        // FHIR_CONTEXT comes first, then URI.
        StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
        uriBuilder.append(URI);
        // Every filter is read from the incoming request. A missing one is skipped by the checks
        // below.
        String actor = request.getParam("actor");
        String patientId = request.getParam("patient");
        String ordererId = request.getParam("orderer");
        String encounterId = request.getParam("encounter");
        String status = request.getParam("status");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");
        // Filters are added in the order actor, patient, orderer, encounter, status, event-date.
        // Encoding keeps separators inside values from splitting parameters, so "a&b" becomes
        // "actor=a%26b&".
        if (Utils.isNotEmpty(actor)) {
            uriBuilder.append("actor=").append(encode(actor)).append("&");
        }
        if (Utils.isNotEmpty(patientId)) {
            uriBuilder.append("patient=").append(encode(patientId)).append("&");
        }
        if (Utils.isNotEmpty(ordererId)) {
            uriBuilder.append("orderer=").append(encode(ordererId)).append("&");
        }
        if (Utils.isNotEmpty(encounterId)) {
            uriBuilder.append("encounter=").append(encode(encounterId)).append("&");
        }
        if (Utils.isNotEmpty(status)) {
            uriBuilder.append("status=").append(encode(status)).append("&");
        }
        if (Utils.isNotEmpty(fromDate)) {
            // The date range filters on event-date, as two parameters with unencoded "ge" and "le"
            // comparators.
            uriBuilder.append("event-date=ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("event-date=le").append(encode(toDate)).append("&");
        }
        // Always appended last, which closes the "&" left by the last filter and leaves
        // "?_pretty=true" when no filter is set.
        uriBuilder.append("_pretty=true");
        // The empty list is in place before the GET is sent, so transformResponse finds a list
        // under KEY.
        requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());

        processGETRequest(uriBuilder.toString(), requestObject, callBack);
    }

    /**
     * Has no null check, because callAPI calls it only with values that Utils.isNotEmpty has
     * accepted.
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
        // Hands KEY and FHIR_CONTEXT to the shared bundle handler, which works with the list
        // seeded by callAPI.
        processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try{
            // The comparison ignores case. When the final response already holds the BR status
            // code, mapping is skipped and that response is kept.
            if(!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())){
                List<PxDiagnosticOrder> pxDiagnosticOrders = new ArrayList<>();
                // Unchecked cast of the list seeded by callAPI under KEY.
                List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
                entryList.forEach( entry -> {
                    // Each entry's resource is cast to DiagnosticOrder. Any other resource type
                    // throws ClassCastException, which the catch below reports as a failed result.
                    DiagnosticOrder diagnosticOrder = (DiagnosticOrder) entry.getResource();
                    PxDiagnosticOrder pxDiagnosticOrder = new PxDiagnosticOrder();
                    DiagnosticOrderResource.generateDiagnosticOrderPojo(pxDiagnosticOrder,diagnosticOrder);
                    pxDiagnosticOrders.add(pxDiagnosticOrder);
                });
                // An empty entry list still produces an SCS reply, with an empty list. Unlike the
                // single get, the whole reply object is encoded in one Json.encode call.
                requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, pxDiagnosticOrders)));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        }catch(Exception e){
            // Logs the failure and passes the RequestObject on as a failed result.
            LOGGER.error("Error in transformResponse of {0}",e,KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject,e));
        }
    }
}
