package com.selsadex.mw.emr1.request.location;

import com.selsadex.mw.emr1.requestflow.EMR1RequestFlow;
import com.selsadex.mw.emr1.utils.EMR1RequestObject;
import com.selsadex.mw.emr1.utils.RequestTransformation;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonObject;

/**
 * This class is to process all the request for locations from EMR1 system.
 *
 */
public class LocationGetAll extends EMR1RequestFlow{

    /**
     * Left empty, so no defaults back the $value$, $patientCareOnly$ or $meaning$ placeholders in
     * bodyTemplate.
     */
    static final JsonObject defaultRequestParams = new JsonObject();
    static final String uri = "/b627/servlet/com.cerner.location.LocationServlet";
    static final String MAPPINGS_FILE_PATH = "mappings/Location.json";
    static final String bodyTemplate =  "<RequestMessage><TransactionName>ReadLocationsByType</TransactionName><Payload><Type><Value>$value$</Value></Type><PatientCareOnly>$patientCareOnly$</PatientCareOnly><DataStatus><Meaning>$meaning$</Meaning></DataStatus></Payload></RequestMessage>";

    /**
     * This method is to transform the incoming FHIR request to the request format for EMR1 system
     * @param requestObject
     * @param callBack
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        HttpServerRequest request = requestObject.getRequest();
        // The key "transformedRequestObject" must match the one processRequest reads, or callAPI
        // fails when it casts the stored value.
        EMR1RequestObject transformedObject = RequestTransformation.getTransformedRequestForMObject(request, defaultRequestParams, uri, bodyTemplate);
        // The body template is sent as XML, so this call uses POST rather than GET.
        transformedObject.setMethod(HttpMethod.POST);
        requestObject.getRequest().headers().set(HttpHeaders.CONTENT_TYPE, "application/xml");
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

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // The raw EMR1 response is passed on unchanged; no mapping file is applied here.
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }
}
