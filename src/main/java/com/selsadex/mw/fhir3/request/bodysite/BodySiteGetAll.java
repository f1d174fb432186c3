/*
 * Searches BodySite resources by the optional "code" and "patient" parameters and returns the
 * matching bundle entries as a JSON array. callAPI builds the search URI, stores an empty entry
 * list in the request's local store under KEY, and then hands the URI to processGETRequest.
 * processResponse passes the reply to processResponseForGetAllBundles with the same KEY and
 * FHIR_CONTEXT. transformResponse serializes the list found under KEY into the final response. The
 * request object and its local store are the only state these steps share.
 */
package com.selsadex.mw.fhir3.request.bodysite;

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

public class BodySiteGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger( BodySiteGetAll.class );

    private static final String URI = "/BodySite"+"?";
    private static final String KEY = "BodySiteGetAll";
    
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    	HttpServerRequest httpServerRequest = requestObject.getRequest();
        StringBuilder uriBuilder = new StringBuilder( StaticVariable.FHIR_CONTEXT + URI );
        
        String code = httpServerRequest.getParam("code");
        String patient = httpServerRequest.getParam("patient");
        
        // Parameters that are missing or empty are left out of the query. Each one that is added
        // ends with "&" so that the next one can follow it.
        if (Utils.isNotEmpty(code)) {
            uriBuilder.append("code").append("=").append(encode(code)).append("&");
        }

        if (Utils.isNotEmpty(patient)) {
            uriBuilder.append("patient").append("=").append(encode(patient)).append("&");
        }

        // This always comes last and closes the trailing "&". With only patient "p1", the URI is
        // FHIR_CONTEXT + "/BodySite?patient=p1&_pretty=true". With no parameters, it is
        // FHIR_CONTEXT + "/BodySite?_pretty=true".
        uriBuilder.append("_pretty=true");
        List<Bundle.Entry> bundleList = new ArrayList<>();
        // The list is stored before the request is sent, under the same KEY that processResponse
        // and transformResponse use.
        requestObject.getLocalStore().put( KEY, bundleList );
        String uriString = uriBuilder.toString();
        
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Applies UTF-8 form encoding to one parameter value, so "a b" becomes "a+b", and returns null
     * for null. The checked exception cannot arise for UTF-8 on a standard Java runtime.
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
    	
    	processResponseForGetAllBundles( buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
    }

    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

        
        try {
        	List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get( KEY );
        	String responseString = new Gson().toJson(entryList);
            // The serialized list replaces the final response unless that response already equals
            // the ReplyStatus.BR status code, compared ignoring case. A null final response fails
            // that comparison and is replaced.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose( responseString );
            }
            callBack.handle( new AsyncResultImpl(requestObject));
        } catch ( Exception e ) {
            LOGGER.error( "Error in transformResponse of {0}", e, KEY );
            // A failed cast or serialization is logged with KEY and passed to the callback along
            // with the exception.
            callBack.handle( new AsyncResultImpl<>( requestObject, e ));
        }
    }

}
