/*
 * Fetches one BodySite by the "id" request parameter and returns it as JSON. callAPI builds
 * FHIR_CONTEXT + "/BodySite/" + the encoded id and hands it to the inherited processGETRequest.
 * processResponse passes the reply to processResponseForGetResource under KEY. transformResponse
 * then reads the object stored under that same KEY, serializes it with Gson and sets it as the
 * final response. transformRequest and filterResult pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.bodysite;

import ca.uhn.fhir.model.dstu2.resource.BodySite;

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

public class BodySiteGet extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger( BodySiteGet.class );

    private static final String URI = "/BodySite"+"/";
    private static final String KEY = "BodySiteGet";
    
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    	HttpServerRequest httpServerRequest = requestObject.getRequest();
    	String id = httpServerRequest.getParam("id");
        // Example: id "a b" becomes "a+b", giving FHIR_CONTEXT + "/BodySite/a+b".
        String uriString = StaticVariable.FHIR_CONTEXT + URI+encode(id);

        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Applies UTF-8 form encoding, so a space becomes "+" and "/" becomes "%2F", and returns null
     * for null. Every Java runtime must support UTF-8, so the catch is not expected to run.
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
    	
    	// KEY must match the key transformResponse reads, or it finds nothing there.
    	processResponseForGetResource( buffer, KEY, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        
        try {
        
        	BodySite bodysite = (BodySite) requestObject.getLocalStore().get( KEY );
			String responseString = new Gson().toJson(bodysite);            
            // When nothing is stored under KEY, the final response keeps whatever value it already
            // had.
            if (null != bodysite) {
                requestObject.setFinalRespose( responseString);
            }
            callBack.handle( new AsyncResultImpl(requestObject));
        } catch ( Exception e ) {
            LOGGER.error( "Error in transformResponse of {0}", e, KEY );
            // Any failure, such as the stored object not being a BodySite, is logged with KEY and
            // reported through the callback together with the exception.
            callBack.handle( new AsyncResultImpl<>( requestObject, e ));
        }
    }

}
