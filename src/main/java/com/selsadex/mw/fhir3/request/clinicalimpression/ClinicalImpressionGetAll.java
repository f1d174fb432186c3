/*
 * Searches ClinicalImpression resources with up to nine optional request parameters and returns
 * the matching bundle entries as a JSON array. callAPI turns each non-empty parameter into a
 * search term, stores an empty entry list under KEY in the request's local store, and calls
 * processGETRequest. processResponse passes the reply to processResponseForGetAllBundles with the
 * same KEY and FHIR_CONTEXT. transformResponse serializes the list under KEY into the final
 * response. transformRequest and filterResult pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.clinicalimpression;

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

public class ClinicalImpressionGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger( ClinicalImpressionGetAll.class );

    private static final String URI = "/ClinicalImpression"+"?";
    private static final String KEY = "ClinicalImpressionGetAll";
    
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    	HttpServerRequest httpServerRequest = requestObject.getRequest();
        StringBuilder uriBuilder = new StringBuilder( StaticVariable.FHIR_CONTEXT + URI );
        
        // Each incoming parameter is sent under its own name, except fromDate and toDate.
        String patientId = httpServerRequest.getParam("patient");
        String action = httpServerRequest.getParam("action");
        String assessor = httpServerRequest.getParam("assessor");
        String plan = httpServerRequest.getParam("plan"); 
        String problem = httpServerRequest.getParam("problem");
        String trigger = httpServerRequest.getParam("trigger");
        String status = httpServerRequest.getParam("status");
        String fromDate = httpServerRequest.getParam("fromDate");
        String toDate = httpServerRequest.getParam("toDate");
        // Terms are appended in a fixed order, starting with action, whatever order the caller
        // used. Each one ends with "&", and missing or empty values are skipped, so any subset
        // gives a well-formed query.
        if (Utils.isNotEmpty(action)) {
            uriBuilder.append("action").append("=").append(encode(action)).append("&");
        }

        if (Utils.isNotEmpty(patientId)) {
            uriBuilder.append("patient").append("=").append(encode(patientId)).append("&");
        }

        if (Utils.isNotEmpty(assessor)) {
            uriBuilder.append("assessor").append("=").append(encode(assessor)).append("&");
        }

        if (Utils.isNotEmpty(plan)) {
            uriBuilder.append("plan").append("=").append(encode(plan)).append("&");
        }

        if (Utils.isNotEmpty(problem)) {
            uriBuilder.append("problem").append("=").append(encode(problem)).append("&");
        }

        if (Utils.isNotEmpty(trigger)) {
            uriBuilder.append("trigger").append("=").append(encode(trigger)).append("&");
        }

        if (Utils.isNotEmpty(status)) {
            uriBuilder.append("status").append("=").append(encode(status)).append("&");
        }

        // fromDate and toDate both map to the single "date" search parameter, using the "ge" and
        // "le" prefixes, so sending both gives "date=geA&date=leB". Only the value is encoded.
        if (Utils.isNotEmpty(fromDate)) {
            uriBuilder.append("date").append("=").append("ge").append(encode(fromDate)).append("&");
        }

        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("date").append("=").append("le").append(encode(toDate)).append("&");
        }

        // This closes the query after the last "&". Example: action "a" and status "s" give
        // FHIR_CONTEXT + "/ClinicalImpression?action=a&status=s&_pretty=true". With no parameters,
        // the query is just "_pretty=true".
        uriBuilder.append("_pretty=true");
        List<Bundle.Entry> bundleList = new ArrayList<>();
        // The list is stored before the request is sent, under the KEY that processResponse and
        // transformResponse also use.
        requestObject.getLocalStore().put( KEY, bundleList );
        String uriString = uriBuilder.toString();
        
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * Applies UTF-8 form encoding to one value, so "a b" becomes "a+b", and returns null for null.
     * callAPI only passes values that passed Utils.isNotEmpty. The catch cannot be reached for
     * UTF-8 on a standard Java runtime.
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
    	
    	// FHIR_CONTEXT is passed with KEY, so the helper gets the same base that callAPI used to
    	// build the URI.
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
            // the comparison and is replaced.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose( responseString );
            }
            callBack.handle( new AsyncResultImpl(requestObject));
        } catch ( Exception e ) {
            // Errors, such as the stored value not being a list, are logged with KEY and handed to
            // the callback with the exception.
            LOGGER.error( "Error in transformResponse of {0}", e, KEY );
            callBack.handle( new AsyncResultImpl<>( requestObject, e ));
        }
    }

}
