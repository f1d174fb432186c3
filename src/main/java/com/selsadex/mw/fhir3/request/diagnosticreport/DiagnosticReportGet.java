/*
 * Fetches one DiagnosticReport by id from the FHIR server and returns it as a success reply.
 * callAPI appends the request's id path parameter, escaped by encodeSegment, to the FHIR context
 * and "/DiagnosticReport/" and issues the GET. processResponse hands the body and KEY to the
 * shared single-resource handler, and transformResponse reads the stored resource back from the
 * local store under the same KEY. transformRequest and filterResult pass the request object
 * through unchanged.
 */
package com.selsadex.mw.fhir3.request.diagnosticreport;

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
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DiagnosticReportGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticReportGet.class);

    private static final String URI = "/DiagnosticReport/";
    /**
     * Passed to the shared response handler and also used by transformResponse to read the local
     * store, so both sides go through this one constant.
     */
    private static final String KEY = "DiagnosticReportGet";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        StringBuilder uriString = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
        uriString.append(encodeSegment(String.valueOf(requestObject.getRequest().getParam("id"))));
        processGETRequest(uriString.toString(), requestObject, callBack);
    }

    /**
     * URLEncoder applies form encoding, which turns a space into "+" and leaves "." alone. A
     * literal "+" in the input is already "%2B", so the first replace only turns spaces into
     * "%20". The second replace keeps an id such as ".." from reading as a dot path segment.
     * Example: "a b.c" becomes "a+b.c", then "a%20b.c", then "a%20b%2Ec".
     */
    private static String encodeSegment(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not expected to run; the exception
            // is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetResource(buffer, KEY, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try{
            // The cast expects a DSTU2 DiagnosticReport; any other stored type throws
            // ClassCastException, and the catch below turns that into a failed result.
            DiagnosticReport diagnosticReport = (DiagnosticReport) requestObject.getLocalStore().get(KEY);
            // When nothing is stored under KEY, whatever final response the request object already
            // holds is left as it is.
            if (null != diagnosticReport) {
                PxDiagnosticReport pxDiagnosticReport = new PxDiagnosticReport();
                DiagnosticReportResource.generateDiagnosticReportPojo(pxDiagnosticReport, diagnosticReport);
                // The POJO is encoded with Json.encode and parsed back into a JsonObject so it can
                // sit inside the reply object, and the whole reply is then encoded to the string
                // kept as the final response.
                requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS,
                        new JsonObject(Json.encode(pxDiagnosticReport))).encode());
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        }catch(Exception e){
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
