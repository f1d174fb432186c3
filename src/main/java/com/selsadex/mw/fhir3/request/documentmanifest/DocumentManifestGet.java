/*
 * Fetches one DocumentManifest by id from the FHIR server and returns it serialized with Gson,
 * without a reply object around it. callAPI appends the escaped id path parameter to the FHIR
 * context and "/DocumentManifest/" and issues the GET. processResponse passes the body and KEY to
 * the shared single-resource handler, and transformResponse reads the resource back from the local
 * store under the same KEY.
 */
package com.selsadex.mw.fhir3.request.documentmanifest;

import ca.uhn.fhir.model.dstu2.resource.DocumentManifest;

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

public class DocumentManifestGet extends Fhir3RequestFlow{
    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentManifestGet.class);

    private static final String URI = "/DocumentManifest/";
    private static final String KEY = "DocumentManifestGet";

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
     * Uses the same path-segment escaping as form encoding followed by "+" to "%20" and "." to
     * "%2E". Example: "x.y z" becomes "x.y+z" and is sent as "x%2Ey%20z".
     */
    private static String encodeSegment(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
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
        try {
            // The cast expects a DSTU2 DocumentManifest; any other stored type throws, and the
            // catch turns that into a failed result.
            DocumentManifest documentmanifest = (DocumentManifest) requestObject.getLocalStore().get(KEY);
            // If nothing is stored under KEY, the NF final response is kept.
            if (null != documentmanifest) {
                // Gson serializes the HAPI object's fields by reflection, so the final response
                // mirrors that object's own structure rather than a reply object.
                requestObject.setFinalRespose(new Gson().toJson(documentmanifest));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
	
}
