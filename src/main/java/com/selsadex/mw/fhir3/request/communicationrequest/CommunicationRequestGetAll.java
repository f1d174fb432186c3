/*
 * Searches CommunicationRequest resources by copying up to twelve optional request parameters into
 * a FHIR search query under StaticVariable.FHIR_CONTEXT that always ends with _pretty=true. Before
 * sending the GET, callAPI puts an empty list under KEY in the local store. processResponse passes
 * the reply and the same KEY to the inherited processResponseForGetAllBundles. transformResponse
 * serialises the list found under KEY with Gson as the final response, unless that response
 * already equals the ReplyStatus.BR status code. transformRequest and filterResult forward the
 * RequestObject unchanged.
 */
package com.selsadex.mw.fhir3.request.communicationrequest;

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

public class CommunicationRequestGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommunicationRequestGetAll.class);

    /**
     * The "?" ends the path, so each appended parameter begins at once with its name.
     */
    private static final String URI = "/CommunicationRequest?";

    private static final String KEY = "CommunicationRequestGetAll";

    public CommunicationRequestGetAll() {
    }

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        HttpServerRequest request = requestObject.getRequest();

        // Every filter adds "name=value&". For example, requester "Practitioner/7" gives
        // "requester=Practitioner%2F7&" because URLEncoder also encodes "/". With no filters at
        // all, the query is just "_pretty=true".
        StringBuilder requestBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

        String requester = request.getParam("requester");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");
        String sender = request.getParam("sender");
        String patient = request.getParam("patient");
        String subject = request.getParam("subject");
        String recipient = request.getParam("recipient");
        String encounter = request.getParam("encounter");
        String medium = request.getParam("medium");
        String category = request.getParam("category");
        String priority = request.getParam("priority");
        String status = request.getParam("status");

        // Utils.isNotEmpty decides whether a parameter is included, and the sequence of these
        // checks fixes the order of parameters in the URL.
        if (Utils.isNotEmpty(requester)) {
            requestBuilder.append("requester=").append(encode(requester)).append("&");
        }

        // fromDate and toDate both map to the requested search parameter. One writes "ge" and the
        // other "le" unencoded before the encoded date, so either bound may be given alone.
        if (Utils.isNotEmpty(fromDate)) {
            requestBuilder.append("requested=ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            requestBuilder.append("requested=le").append(encode(toDate)).append("&");
        }
        if (Utils.isNotEmpty(sender)) {
            requestBuilder.append("sender=").append(encode(sender)).append("&");
        }
        // patient and subject are read as separate request parameters and sent as separate search
        // parameters, so either, both or neither may appear.
        if (Utils.isNotEmpty(patient)) {
            requestBuilder.append("patient=").append(encode(patient)).append("&");
        }
        if (Utils.isNotEmpty(subject)) {
            requestBuilder.append("subject=").append(encode(subject)).append("&");
        }
        if (Utils.isNotEmpty(recipient)) {
            requestBuilder.append("recipient=").append(encode(recipient)).append("&");
        }
        if (Utils.isNotEmpty(encounter)) {
            requestBuilder.append("encounter=").append(encode(encounter)).append("&");
        }
        // medium, category, priority and status are copied under the same names after encoding,
        // for instance status "in progress" becomes "status=in+progress&".
        if (Utils.isNotEmpty(medium)) {
            requestBuilder.append("medium=").append(encode(medium)).append("&");
        }
        if (Utils.isNotEmpty(category)) {
            requestBuilder.append("category=").append(encode(category)).append("&");
        }
        if (Utils.isNotEmpty(priority)) {
            requestBuilder.append("priority=").append(encode(priority)).append("&");
        }
        if (Utils.isNotEmpty(status)) {
            requestBuilder.append("status=").append(encode(status)).append("&");
        }

        // This is added last with no "&" after it, which absorbs the separator left by the
        // previous parameter.
        requestBuilder.append("_pretty=true");

        // Seeding KEY with an empty list gives transformResponse a list to serialise, which
        // produces "[]" while the list stays empty.
        requestObject.getLocalStore().put(KEY, new ArrayList());

        processGETRequest(requestBuilder.toString(), requestObject, callBack);
    }

    private static String encode(String value) {
        if (value == null) {
            return null;
        }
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
        callBack.handle(new AsyncResultImpl(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        try {
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            // A null final response fails equalsIgnoreCase and is replaced. A response equal to
            // the BR status code, in any letter case, is kept rather than overwritten by the list
            // JSON.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(new Gson().toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl(requestObject));
        } catch (Exception ex) {
            LOGGER.error("Error in transformResponse of {0}", ex, KEY);
            callBack.handle(new AsyncResultImpl(requestObject, ex));
        }
    }

}
