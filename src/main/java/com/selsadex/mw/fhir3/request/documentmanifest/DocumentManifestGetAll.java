/*
 * Searches DocumentManifests on the FHIR server by optional query parameters and returns the raw
 * bundle entries serialized with Gson. callAPI maps each present request parameter to its search
 * parameter, stores an empty entry list under KEY and issues the GET. processResponse passes the
 * body, KEY and the FHIR context to the shared bundle handler. transformResponse serializes
 * whatever list is stored under KEY unless the final response equals the BR status code, and no
 * reply object wraps the result.
 */
package com.selsadex.mw.fhir3.request.documentmanifest;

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

public class DocumentManifestGetAll extends Fhir3RequestFlow {
    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentManifestGetAll.class);

    private static final String URI = "/DocumentManifest?";
    private static final String KEY = "DocumentManifestGetAll";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        HttpServerRequest request = requestObject.getRequest();
        StringBuilder uriString = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
        // Three request parameter names differ from the search names they feed: relatedid,
        // contentref and relatedref are sent as related-id, content-ref and related-ref.
        String relatedid = request.getParam("relatedid");
        String contentref = request.getParam("contentref");
        String relatedref = request.getParam("relatedref");
        String author = request.getParam("author");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");
        String patient = request.getParam("patient");
        String subject = request.getParam("subject");
        String recipient = request.getParam("recipient");
        String description = request.getParam("description");
        String source = request.getParam("source");
        String type = request.getParam("type");
        String status = request.getParam("status");
        // Present parameters are appended in this fixed order as "name=value&", each value
        // form-encoded, so a space becomes "+".
        if (Utils.isNotEmpty(relatedid)) {
            uriString.append("related-id=").append(encode(relatedid)).append("&");
        }
        if (Utils.isNotEmpty(contentref)) {
            uriString.append("content-ref=").append(encode(contentref)).append("&");
        }
        if (Utils.isNotEmpty(relatedref)) {
            uriString.append("related-ref=").append(encode(relatedref)).append("&");
        }
        if (Utils.isNotEmpty(author)) {
            uriString.append("author=").append(encode(author)).append("&");
        }
        // fromDate and toDate map onto "created", each as its own parameter, so giving both forms
        // a range. The comparator stays unencoded. Example: toDate "X" gives "created=leX&".
        if (Utils.isNotEmpty(fromDate)) {
            uriString.append("created=").append("ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriString.append("created=").append("le").append(encode(toDate)).append("&");
        }
        if (Utils.isNotEmpty(patient)) {
            uriString.append("patient=").append(encode(patient)).append("&");
        }
        if (Utils.isNotEmpty(subject)) {
            uriString.append("subject=").append(encode(subject)).append("&");
        }
        if (Utils.isNotEmpty(recipient)) {
            uriString.append("recipient=").append(encode(recipient)).append("&");
        }
        if (Utils.isNotEmpty(description)) {
            uriString.append("description=").append(encode(description)).append("&");
        }
        if (Utils.isNotEmpty(source)) {
            uriString.append("source=").append(encode(source)).append("&");
        }
        if (Utils.isNotEmpty(type)) {
            uriString.append("type=").append(encode(type)).append("&");
        }
        if (Utils.isNotEmpty(status)) {
            uriString.append("status=").append(encode(status)).append("&");
        }
        // This closes the query and absorbs the last "&". Example: with only patient "p1" present,
        // the query is "patient=p1&_pretty=true".
        uriString.append("_pretty=true");
        // The empty list is stored before the GET, so transformResponse always finds a list under
        // KEY, even when the search adds no entries.
        requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
        processGETRequest(uriString.toString(), requestObject, callBack);
    }

    private static String encode(String value) {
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
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // Entries are serialized as they are, without converting each resource, and an empty
            // list serializes as "[]".
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            // A final response equal to the BR status code, compared ignoring case, is kept
            // unchanged instead of being replaced by the entry list.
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
