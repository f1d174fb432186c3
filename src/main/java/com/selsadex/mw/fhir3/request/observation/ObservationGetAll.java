/*
 * Searches Observations, optionally by patient: callAPI builds the query, seeds an empty list
 * under KEY and issues the GET, processResponse passes the reply to the shared bundle handler with
 * the same KEY, and transformResponse maps each Bundle.Entry found under KEY to a PxObservation
 * and wraps the list in a success reply. A BR final response is left untouched. transformRequest
 * and filterResult return the request object unchanged.
 */
package com.selsadex.mw.fhir3.request.observation;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Observation;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.ObservationResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxObservation;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches all Observations, optionally filtered by patient.
 **/
public class ObservationGetAll extends Fhir3RequestFlow {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ObservationGetAll.class);
    /**
     * Base Uri for this request
     */
    private static final String URI = "/Observation?";

    /**
     * The key of this flow.
     */
    private static final String KEY = "ObservationGetAll";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT+URI);
        String patientId = requestObject.getRequest().getParam("patient");
        // An empty or absent patient leaves the search unfiltered.
        if(Utils.isNotEmpty(patientId))
        {
            // Each filter ends with "&" and "_pretty=true" always comes last, so patient 123 gives
            // FHIR_CONTEXT + "/Observation?patient=123&_pretty=true", and no filter gives
            // "/Observation?_pretty=true".
            uri.append("patient=").append(encode(patientId)).append("&");
        }

        uri.append("_pretty=true");
        // Seeding KEY with a list means the cast and forEach in transformResponse have a list to
        // work on; if no entries are added, the reply holds an empty list.
        requestObject.getLocalStore().put(KEY,new ArrayList<>());
        processGETRequest(uri.toString(), requestObject, callBack);
    }

    /**
     * Query values keep URLEncoder's "+" for spaces, which query strings read as a space; "a b"
     * becomes "a+b".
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
        processResponseForGetAllBundles(message,KEY,StaticVariable.FHIR_CONTEXT,requestObject,callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // The status-code comparison ignores case; on a match, the BR response set earlier
            // stays as the final response.
            if(!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                List<PxObservation> observationList = new ArrayList<>();
                List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
                entryList.forEach(entry -> {
                    PxObservation pxObservation = new PxObservation();
                    // Each entry's resource is cast to Observation; any other resource type throws
                    // and ends in the catch below.
                    Observation observation = (Observation)entry.getResource();
                    ObservationResource.generateObservationPojo(pxObservation,observation);
                    observationList.add(pxObservation);
                });
                // The SCS reply built around the list is JSON-encoded as the final response.
                requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, observationList)));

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
