/*
 * Searches DiagnosticReports on the FHIR server by optional query parameters and returns them as a
 * list of PxDiagnosticReport objects in a success reply. callAPI builds the query from whichever
 * request parameters are present, places an empty entry list under KEY in the local store and
 * issues the GET. processResponse passes the body, KEY and the FHIR context to the shared bundle
 * handler. transformResponse then converts each entry in the list stored under KEY, unless the
 * final response already equals the BR status code.
 */
package com.selsadex.mw.fhir3.request.diagnosticreport;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.DiagnosticReport;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.DiagnosticReportResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxDiagnosticReport;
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

public class DiagnosticReportGetAll extends Fhir3RequestFlow{
    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticReportGetAll.class);

    /**
     * The trailing "?" lets the first present parameter follow directly, with no separator logic.
     */
    private static final String URI = "/DiagnosticReport?";
    private static final String KEY = "DiagnosticReportGetAll";
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        StringBuilder uriString = new StringBuilder(StaticVariable.FHIR_CONTEXT).append(URI);
        HttpServerRequest request = requestObject.getRequest();
        String patientID = request.getParam("patient");
        String encounterID = request.getParam("encounter");
        String fromDate = request.getParam("fromDate");
        String toDate = request.getParam("toDate");
        String status= request.getParam("status");
        String code= request.getParam("code");
        String issued= request.getParam("issued");
        // Present parameters are appended as "name=value&" in this fixed order, whatever order the
        // caller used, and encode applies form encoding, so a space in a value becomes "+".
        if (Utils.isNotEmpty(patientID)) {
            uriString.append("patient=").append(encode(patientID)).append("&");
        }
        // fromDate and toDate each add their own date parameter, so giving both forms a range. The
        // comparator is appended unencoded, and only the value goes through encode. Example:
        // fromDate "X" gives "date=geX&".
        if (Utils.isNotEmpty(fromDate)) {
            uriString.append("date=").append("ge").append(encode(fromDate)).append("&");
        }
        if (Utils.isNotEmpty(toDate)) {
            uriString.append("date=").append("le").append(encode(toDate)).append("&");
        }
        if (Utils.isNotEmpty(encounterID)) {
            uriString.append("encounter=").append(encode(encounterID)).append("&");
        }
        if (Utils.isNotEmpty(status)) {
            uriString.append("status=").append(encode(status)).append("&");
        }
        if (Utils.isNotEmpty(code)) {
            uriString.append("code=").append(encode(code)).append("&");
        }
        if (Utils.isNotEmpty(issued)) {
            uriString.append("issued=").append(encode(issued)).append("&");
        }
        // This always closes the query, so the "&" left by the last present parameter is never
        // dangling. Example: patient "p 1" and status "final" alone give
        // "/DiagnosticReport?patient=p+1&status=final&_pretty=false" after the context; with no
        // parameters the query is just "_pretty=false".
        uriString.append("_pretty=false");
        // The empty list is stored before the GET is issued, so transformResponse finds a list
        // under KEY even when no entries are added to it.
        requestObject.getLocalStore().put(KEY,new ArrayList<Bundle.Entry>());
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
        // FHIR_CONTEXT is passed along with KEY to the shared handler for bundle responses.
        processResponseForGetAllBundles(buffer, KEY,StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try{
            // A final response equal to the BR status code, compared ignoring case, skips the
            // conversion and is returned as it stands.
            if(!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())){
                List<PxDiagnosticReport> diagnosticReports = new ArrayList<>();
                List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
                // Each entry's resource is cast to DiagnosticReport; an entry holding another
                // resource type throws, and the catch turns that into a failed result. An empty
                // list gives a success reply with an empty list.
                entryList.forEach(entry -> {
                    PxDiagnosticReport pxDiagnosticReport = new PxDiagnosticReport();
                    DiagnosticReport report = (DiagnosticReport) entry.getResource();
                    DiagnosticReportResource.generateDiagnosticReportPojo(pxDiagnosticReport,report);
                    diagnosticReports.add(pxDiagnosticReport);
                });
                // Unlike the single fetch, the list goes straight into the reply object, and the
                // whole reply is encoded with Json.encode.
                requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS,diagnosticReports)));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        }catch(Exception e){
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
