package com.selsadex.mw.fhir3.request.episodeofcare;

import ca.uhn.fhir.model.dstu2.resource.EpisodeOfCare;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Handler for EpisodeOfCare Details Fetch, based on ID
 * <ul>
 * <li>connect to FHIR server</li>
 * <li>Fetch EpisodeOfCare resource from FHIR</li>
 * </ul>
 *
 */

public class EpisodeOfCareGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(EpisodeOfCareGet.class);
    private static final String URI = "/EpisodeOfCare/";
    private static final String KEY = "EpisodeOfCareGet";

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
        // A missing id param becomes the text "null" through String.valueOf, so the request goes
        // to "/EpisodeOfCare/null" instead of failing here. Because the id is encoded, a "/" in it
        // is sent as %2F and cannot add path segments.
        String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
        processGETRequest(uriString, requestObject, callBack);
    }

    private static String encodePathSegment(String value) {
        try {
            // URLEncoder uses form encoding, which turns a space into "+", and a path would keep
            // that as a literal plus. Swapping in %20 restores the space. A real "+" in the input
            // is already %2B, so the replace never touches it. Example: "a b+c" becomes
            // "a%20b%2Bc".
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this catch cannot fire. It only satisfies the checked
            // signature.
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
            // A null lookup keeps the NF final response. A stored value of another type throws
            // ClassCastException and ends in the failed result below.
            EpisodeOfCare episodeOfCare = (EpisodeOfCare) requestObject.getLocalStore().get(KEY);
            if (null != episodeOfCare) {
                requestObject.setFinalRespose(new Gson().toJson(episodeOfCare));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
