/*
 * Searches FamilyMemberHistory resources on the FHIR server using filters from the HTTP query and
 * replies with them converted to a list of PxFamilyHistory inside a success reply. callAPI seeds
 * an empty entry list in the local store under KEY, builds the search URL and starts the GET.
 * processResponse passes KEY to the inherited bundle helper, and transformResponse reads the entry
 * list back under that key. It converts each entry unless the final response already holds the BR
 * status code. Request transformation and filtering pass the object through unchanged.
 */
package com.selsadex.mw.fhir3.request.familyhistory;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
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
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler to get FamilyHistory matching Search criteria
 * <ul>
 * <li>connect to FHIR server</li>
 * <li>Fetch FamilyHistory matching search criteria from FHIR</li>
 * <li>Populate list of PxFamilyHistory from FamilyHistory resource</li>
 * </ul>
 *
 */
public class FamilyHistoryGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(FamilyHistoryGetAll.class);
    private static final String URI = "/FamilyMemberHistory?";
    private static final String KEY = "FamilyHistoryGetAll";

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
        // The query is built as "name=value&" pairs, one for each filter that Utils.isNotEmpty
        // accepts, in a fixed order. For example, patient=12 and gender=male give
        // "<context>/FamilyMemberHistory?patient=12&gender=male&_pretty=false".
        StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
        uriBuilder.append(URI);

        HttpServerRequest httpServerRequest = requestObject.getRequest();

        String patientId = httpServerRequest.getParam("patient");
        String relationship = httpServerRequest.getParam("relationship");
        String gender = httpServerRequest.getParam("gender");
        String fromDate = httpServerRequest.getParam("fromDate");
        String toDate = httpServerRequest.getParam("toDate");

        if (Utils.isNotEmpty(patientId)) {
            uriBuilder.append("patient=").append(encodeQueryValue(patientId)).append("&");
        }
        if (Utils.isNotEmpty(relationship)) {
            uriBuilder.append("relationship=").append(encodeQueryValue(relationship)).append("&");
        }
        if (Utils.isNotEmpty(gender)) {
            uriBuilder.append("gender=").append(encodeQueryValue(gender)).append("&");
        }
        // Both bounds share the "date" parameter, with unencoded "ge" and "le" prefixes ahead of
        // the encoded value. Setting both sends two clauses that bound a range.
        if (Utils.isNotEmpty(fromDate)) {
            uriBuilder.append("date=ge").append(encodeQueryValue(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("date=le").append(encodeQueryValue(toDate)).append("&");
        }

        // This parameter is appended last, after every filter, so each filter's trailing "&"
        // always has something after it. With no filters the URL ends in "?_pretty=false".
        uriBuilder.append("_pretty=false");

        // The list is put in place before the request so that transformResponse finds a list even
        // if no entries are added. A search with no matches then yields an empty list in the
        // reply.
        requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
        processGETRequest(uriBuilder.toString(), requestObject, callBack);
    }

    private static String encodeQueryValue(String value) {
        try {
            // Plain form encoding is used here because a "+" for a space is valid in a query
            // string, so no replacement is needed. A literal "+" in a value becomes %2B.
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
            // A final response equal to the BR status code, compared ignoring case, is kept as it
            // is, and no conversion happens.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                List<PxFamilyHistory> pxFamilyHistories = new ArrayList<>();
                List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
                // If the stored value is null, forEach throws NullPointerException, which the
                // catch reports as a failed result.
                entryList.forEach(entry -> {
                    PxFamilyHistory pxFamilyHistory = new PxFamilyHistory();
                    // An entry whose resource is not a FamilyMemberHistory throws
                    // ClassCastException here. That aborts the whole list, not just the one entry,
                    // and ends in the failed result.
                    FamilyMemberHistory familyMemberHistory = (FamilyMemberHistory) entry.getResource();
                    FamilyHistoryResource.generateFamilyHistoryPojo(pxFamilyHistory, familyMemberHistory);
                    pxFamilyHistories.add(pxFamilyHistory);
                });
                // Unlike the single-resource handler, the reply object is encoded directly with
                // Json.encode, and the list stays in entry order.
                requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, pxFamilyHistories)));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
