/*
 * Looks up one Observation: callAPI issues a GET for the request's id, processResponse passes the
 * reply to the shared single-resource handler under KEY, and transformResponse turns the
 * Observation found under KEY into a PxObservation inside a success reply. transformRequest and
 * filterResult return the request object unchanged.
 */
package com.selsadex.mw.fhir3.request.observation;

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
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches an Observation by its id.
 **/
public class ObservationGet extends Fhir3RequestFlow {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ObservationGet.class);
    /**
     * Base Uri for this request
     */
    private static final String URI = "/Observation/";

    /**
     * The key of this flow.
     */
    private static final String KEY = "ObservationGet";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
      callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // An id of "a b/c" becomes FHIR_CONTEXT + "/Observation/a%20b%2Fc", so it cannot add a
        // path level.
        String uriString = StaticVariable.FHIR_CONTEXT + URI+ encodePathSegment(requestObject.getRequest().getParam("id"));
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * URLEncoder produces "+" for spaces, and "+" means a space only in query strings, so it is
     * swapped for "%20". Null is returned unchanged instead of reaching URLEncoder.
     */
    private static String encodePathSegment(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void processResponse(Buffer message, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // KEY must match the key that transformResponse reads the Observation from.
        processResponseForGetResource(message,KEY,requestObject,callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            Observation observation = (Observation)requestObject.getLocalStore().get(KEY);
            // With nothing under KEY, the earlier final response is kept and the flow still
            // succeeds.
            if(null != observation){
                PxObservation pxObservation = new PxObservation();
                ObservationResource.generateObservationPojo(pxObservation,observation);
                // The PxObservation is JSON-encoded, reparsed as a JsonObject and wrapped in an
                // SCS reply, which is then encoded as the final response string.
                requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS,new JsonObject(Json.encode(pxObservation))).encode());
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
