/*
 * Fetches one ClinicalImpression by its "id" parameter and returns it as JSON. callAPI appends the
 * encoded id to FHIR_CONTEXT + "/ClinicalImpression/" and calls the inherited processGETRequest.
 * processResponse gives the reply to processResponseForGetResource under KEY. transformResponse
 * reads the object kept under that same KEY, casts it to ClinicalImpression and sets its Gson JSON
 * as the final response. transformRequest and filterResult pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.clinicalimpression;

import ca.uhn.fhir.model.dstu2.resource.ClinicalImpression;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ClinicalImpressionGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger( ClinicalImpressionGet.class );

    /**
     * The trailing "/" lets the encoded id be appended directly as the last path segment.
     */
    private static final String URI = "/ClinicalImpression"+"/";
    private static final String KEY = "ClinicalImpressionGet";
    
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    	HttpServerRequest httpServerRequest = requestObject.getRequest();
    	String id = httpServerRequest.getParam("id");
        // Example: id "x/1" is encoded to "x%2F1", giving FHIR_CONTEXT +
        // "/ClinicalImpression/x%2F1", so the id stays one segment.
        String uriString = StaticVariable.FHIR_CONTEXT + URI+encode(id);

        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Applies UTF-8 form encoding, so spaces become "+" and reserved characters are
     * percent-escaped, and returns null for null. The catch cannot be reached for UTF-8 on a
     * standard Java runtime.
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
    	
    	processResponseForGetResource( buffer, KEY, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        
        try {
        
        	ClinicalImpression clinicalImpression = (ClinicalImpression) requestObject.getLocalStore().get( KEY );
			String responseString = new Gson().toJson(clinicalImpression);            
            // The final response is set only when a ClinicalImpression was stored under KEY.
            // Otherwise it keeps its earlier value.
            if (null != clinicalImpression) {
                requestObject.setFinalRespose( responseString);
            }
            callBack.handle( new AsyncResultImpl(requestObject));
        } catch ( Exception e ) {
            // A failed cast or serialization is logged with KEY and passed to the callback
            // together with the exception.
            LOGGER.error( "Error in transformResponse of {0}", e, KEY );
            callBack.handle( new AsyncResultImpl<>( requestObject, e ));
        }
    }

}
