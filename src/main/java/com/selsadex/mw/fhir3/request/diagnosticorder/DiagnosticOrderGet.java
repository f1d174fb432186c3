/*
 * Fetches one DiagnosticOrder by the "id" request parameter and returns it mapped to
 * PxDiagnosticOrder inside an SCS reply object. The request and filter hooks pass through
 * unchanged. callAPI builds the encoded resource path and sends the GET.
 * processResponseForGetResource stores the parsed resource under KEY, where transformResponse
 * picks it up and converts it through DiagnosticOrderResource.
 */
package com.selsadex.mw.fhir3.request.diagnosticorder;

import ca.uhn.fhir.model.dstu2.resource.DiagnosticOrder;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.DiagnosticOrderResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxDiagnosticOrder;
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

/**
 * Get Single DiagnosticOrder By Id
 *
 */
public class DiagnosticOrderGet extends Fhir3RequestFlow {

    /**
     * Logger Object.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticOrderGet.class);

    private static final String URI = "/DiagnosticOrder/";

    /**
     * Local-store key that links processResponse and transformResponse.
     */
    private static final String KEY = "DiagnosticOrderGet";

    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));

    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // Encoding the id keeps characters such as "/" or "?" from changing the path or starting a
        // query.
        String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Null input returns null. The UnsupportedEncodingException cannot arise for UTF-8 and is only
     * rethrown unchecked.
     */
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
        processResponseForGetResource(buffer, KEY, requestObject, callBack);

    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try{
            // If nothing is stored under KEY, the final response is left as it was.
            DiagnosticOrder diagnosticOrder = (DiagnosticOrder) requestObject.getLocalStore().get(KEY);
            if(null!=diagnosticOrder){
                PxDiagnosticOrder pxDiagnosticOrder = new PxDiagnosticOrder();
                // The return value is not used, so the mapped fields reach the reply only through
                // the pxDiagnosticOrder argument that is passed in.
                DiagnosticOrderResource.generateDiagnosticOrderPojo(pxDiagnosticOrder,diagnosticOrder);
                // The pojo is encoded to a JSON string by Vert.x, parsed into a JsonObject and
                // wrapped by Utils.getReplyObject with SCS. The whole reply is then encoded back
                // to a string as the final response.
                requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxDiagnosticOrder))).encode());
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        }catch(Exception e){
            // Any failure in mapping or encoding is logged and reported as a failed result
            // carrying the same RequestObject.
            LOGGER.error("Error in transformResponse of {0}",e,KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject,e));
        }
    }
}
