package com.selsadex.mw.emr1.request.procedurerequest;

import com.selsadex.mw.emr1.requestflow.EMR1RequestFlow;
import com.selsadex.mw.emr1.utils.EMR1RequestObject;
import com.selsadex.mw.emr1.utils.RequestTransformation;
import com.selsadex.mw.emr1.utils.ResponseParser;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

public class ProcedureRequestGetAll extends EMR1RequestFlow{

    /**
     * These defaults hold typeCode and statusCode, and encounterId falls back to 0.
     */
    static final JsonObject defaultRequestParams = new JsonObject();
    static final int typeCode = 10576;
    static final int statusCode = 2550;
    static {
        defaultRequestParams.put("encounterId", 0).put("type", typeCode).put("status", statusCode);
    }
    /**
     * The placeholders not covered by defaultRequestParams are patientId, fromDate and toDate,
     * which are exactly the query parameters ProcedureRequestResource requires for getAll.
     */
    static final String uriTemplate = "/mpages/BHS_PRAX_ORDER_DETAIL_LS?parameters=MINE,$patientId$,$encounterId$,'($type$)','($status$)','$fromDate$','$toDate$'";
    final static String MAPPINGS_FILE_PATH = "mappings/ProcedureRequest.json";

    /**
     * This method is to transform the incoming FHIR request to the request format for EMR1 system
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        HttpServerRequest request = requestObject.getRequest();
        // This must be stored under "transformedRequestObject", because processRequest reads that
        // key.
        EMR1RequestObject transformedObject = RequestTransformation.getTransformedRequestForCCL(request, defaultRequestParams, uriTemplate);
        transformedObject.setMethod(HttpMethod.GET);
        requestObject.getLocalStore().put("transformedRequestObject", transformedObject);
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * This method is to connect to EMR1 server and perform the action specified in the request object.
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processRequest(requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * This method is to parse the response from EMR1 system and transform it to the corresponding FHIR model JSON.
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        String response = requestObject.getFinalRespose();
        ResponseParser parser = new ResponseParser();
        // Any non-null result that is not a JsonArray throws ClassCastException at this cast.
        JsonArray list = (JsonArray) parser.parse(response, MAPPINGS_FILE_PATH);
        // On a null result, the final response stays the raw EMR1 body.
        if(null != list) {
            requestObject.setFinalRespose(list.toString());
        }
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }
}
