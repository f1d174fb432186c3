package com.selsadex.mw.fhir3.request.specimen;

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

/**
 * The Specimen Get All Request
 *
 */
public class SpecimenGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpecimenGetAll.class);

    /**
     * The path extension of this request
     */
    private static final String URI = "/Specimen?";

    /**
     * Local store key
     */
    private static final String KEY = "SpecimenGetAll";

    /**
     * Override this as no transformation needed for this resource
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // No request change is needed, so the object is handed straight back, unaltered.
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Override call api as it has a bundle to iterate
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // The parameters are read in one order but appended in the order of the if blocks below,
        // so collector comes before patient. containerid is sent as container-id, and the other
        // names pass through unchanged. patient and subject are independent, so both can be sent
        // together.
        HttpServerRequest req = requestObject.getRequest();
        StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
        String patientId = req.getParam("patient");
        String collector = req.getParam("collector");
        String bodysite = req.getParam("bodysite");
        String containerid = req.getParam("containerid");
        String parent = req.getParam("parent");
        String subject = req.getParam("subject");
        String accession = req.getParam("accession");
        String fromDate = req.getParam("fromDate");
        String toDate = req.getParam("toDate");

        // Each set parameter adds "name=value&", and "_pretty=true" always ends the query.
        // Example: patient=P and accession=A give "/Specimen?patient=P&accession=A&_pretty=true".
        // With nothing set, the query is "/Specimen?_pretty=true".
        if(Utils.isNotEmpty(collector)) {
            uri.append("collector=").append(encode(collector)).append("&");
        }
        if(Utils.isNotEmpty(patientId)) {
            uri.append("patient=").append(encode(patientId)).append("&");
        }
        if(Utils.isNotEmpty(bodysite)) {
            uri.append("bodysite=").append(encode(bodysite)).append("&");
        }
        if(Utils.isNotEmpty(containerid)) {
            uri.append("container-id=").append(encode(containerid)).append("&");
        }
        if(Utils.isNotEmpty(parent)) {
            uri.append("parent=").append(encode(parent)).append("&");
        }
        if(Utils.isNotEmpty(subject)) {
            uri.append("subject=").append(encode(subject)).append("&");
        }
        if(Utils.isNotEmpty(accession)) {
            uri.append("accession=").append(encode(accession)).append("&");
        }
        if(Utils.isNotEmpty(fromDate)) {
            // The "ge" and "le" prefixes are written raw, and only the value is encoded. Both
            // bounds repeat the collected parameter, so setting fromDate and toDate together sends
            // a collection-date range.
            uri.append("collected=ge").append(encode(fromDate)).append("&");
        }
        if(Utils.isNotEmpty(toDate)) {
            uri.append("collected=le").append(encode(toDate)).append("&");
        }
        uri.append("_pretty=true");

        // The empty list is stored before the request goes out. This way KEY already holds a List
        // when response handling, which gets the same KEY, runs, and transformResponse casts
        // whatever is found there.
        requestObject.getLocalStore().put(KEY, new ArrayList<>());

        processGETRequest(uri.toString(), requestObject, callBack);
    }

    /**
     * Form encoding fits query values: a space becomes "+", read as a space in a query, and "&"
     * becomes "%26". Example: "a b&c" gives "a+b%26c", so a value cannot start a new parameter.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Transforms the result
     * @param buffer The fhir response buffer
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    /**
     * Api has applied all filters
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Sets the resulting transformed resource as final response
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // The generic cast is unchecked. Only a non-List fails here, and that exception is
            // caught below. Element types are not checked.
            List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose(new Gson().toJson(entryList));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}",e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
