/*
 * Fetches one FamilyMemberHistory from the FHIR server by the request's id parameter and replies
 * with it converted to a PxFamilyHistory inside a success reply. Each override hands the same
 * RequestObject on through its callback. callAPI builds the resource URL, processResponse passes
 * KEY to the inherited get-resource helper, and transformResponse reads the parsed resource back
 * from the local store under that same key.
 */
package com.selsadex.mw.fhir3.request.familyhistory;

import ca.uhn.fhir.model.dstu2.resource.FamilyMemberHistory;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.FamilyHistoryResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxFamilyHistory;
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
 * Handler for FamilyHistory Details Fetch, based on ID
 * <ul>
 * <li>connect to FHIR server</li>
 * <li>Fetch FamilyHistory resource from FHIR</li>
 * <li>Populate PxFamilyHistory from FamilyHistory resource</li>
 * </ul>
 *
 */

public class FamilyHistoryGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(FamilyHistoryGet.class);
    private static final String URI = "/FamilyMemberHistory/";
    private static final String KEY = "FamilyHistoryGet";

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
        // A missing id becomes the text "null" through String.valueOf, so the URL still ends in a
        // segment. Because the id is encoded as a single path segment, a "/" inside it cannot add
        // path levels.
        String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
        processGETRequest(uriString, requestObject, callBack);
    }

    private static String encodePathSegment(String value) {
        try {
            // URLEncoder does form encoding, which turns a space into "+", and in a path that
            // would read as a literal plus, so it is replaced with %20. A "+" in the input was
            // already escaped to %2B, so only spaces change: "a b/c" gives "a%20b%2Fc".
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrap into an unchecked exception is
            // not expected to run.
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
        processResponseForGetResource(responseBuffer, KEY, requestObject, callBack);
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
            // A stored value of another type throws ClassCastException, which the catch turns into
            // a failed result that still carries the request object.
            FamilyMemberHistory memberHistory = (FamilyMemberHistory) requestObject.getLocalStore().get(KEY);
            // If nothing is stored, the final response is left as it was and the flow still
            // succeeds.
            if (memberHistory != null) {
                PxFamilyHistory pxFamilyHistory = new PxFamilyHistory();
                FamilyHistoryResource.generateFamilyHistoryPojo(pxFamilyHistory, memberHistory);
                // The POJO is encoded with Json.encode and parsed back into a JsonObject so it can
                // sit inside the reply object, which is then encoded to a string.
                requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxFamilyHistory))).encode());
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
