/*
 * Searches CarePlan resources with up to nine optional request parameters and returns the matching
 * bundle entries as a JSON array. callAPI copies each non-empty parameter into a FHIR search URI,
 * stores an empty entry list under KEY in the request's local store, and calls processGETRequest.
 * processResponse passes the reply to processResponseForGetAllBundles with the same KEY.
 * transformResponse serializes the list stored under KEY into the final response. transformRequest
 * and filterResult pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.careplan;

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

public class CarePlanGetAll extends Fhir3RequestFlow {

    private static final Logger LOGGER = LoggerFactory.getLogger( CarePlanGetAll.class );

    private static final String URI = "/CarePlan"+"?";
    private static final String KEY = "CarePlanGetAll";
    
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle( new AsyncResultImpl(requestObject));
    }

    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

    	HttpServerRequest httpServerRequest = requestObject.getRequest();
        StringBuilder uriBuilder = new StringBuilder( StaticVariable.FHIR_CONTEXT + URI );
        
        // Each incoming parameter name is sent under the same search name, except fromDate and
        // toDate.
        String patientId = httpServerRequest.getParam("patient");
        String subject = httpServerRequest.getParam("subject");
        String performer = httpServerRequest.getParam("performer");
        String participant = httpServerRequest.getParam("participant"); 
        String goal = httpServerRequest.getParam("goal");
        String activityreference = httpServerRequest.getParam("activityreference");
        String relatedplan = httpServerRequest.getParam("relatedplan");
        String fromDate = httpServerRequest.getParam("fromDate");
        String toDate = httpServerRequest.getParam("toDate");
        // Parameters are appended in a fixed order, starting with subject, whatever order the
        // caller used. Each one ends with "&", and missing or empty ones are skipped, so any
        // subset yields a well-formed query.
        if (Utils.isNotEmpty(subject)) {
            uriBuilder.append("subject").append("=").append(encode(subject)).append("&");
        }

        if (Utils.isNotEmpty(patientId)) {
            uriBuilder.append("patient").append("=").append(encode(patientId)).append("&");
        }

        if (Utils.isNotEmpty(performer)) {
            uriBuilder.append("performer").append("=").append(encode(performer)).append("&");
        }

        if (Utils.isNotEmpty(participant)) {
            uriBuilder.append("participant").append("=").append(encode(participant)).append("&");
        }

        if (Utils.isNotEmpty(goal)) {
            uriBuilder.append("goal").append("=").append(encode(goal)).append("&");
        }

        if (Utils.isNotEmpty(activityreference)) {
            uriBuilder.append("activityreference").append("=").append(encode(activityreference)).append("&");
        }

        if (Utils.isNotEmpty(relatedplan)) {
            uriBuilder.append("relatedplan").append("=").append(encode(relatedplan)).append("&");
        }

        // fromDate and toDate both map to the single "date" search parameter, using the "ge" and
        // "le" prefixes. Sending both yields a closed range, "date=geA&date=leB". Only the value
        // is encoded; the prefix is appended as it stands.
        if (Utils.isNotEmpty(fromDate)) {
            uriBuilder.append("date").append("=").append("ge").append(encode(fromDate)).append("&");
        }

        if (Utils.isNotEmpty(toDate)) {
            uriBuilder.append("date").append("=").append("le").append(encode(toDate)).append("&");
        }

        // This closes the query after the last "&". Example: patient "p1" alone gives FHIR_CONTEXT
        // + "/CarePlan?patient=p1&_pretty=true". With no parameters, the query is just
        // "_pretty=true".
        uriBuilder.append("_pretty=true");
        List<Bundle.Entry> bundleList = new ArrayList<>();
        // The list is stored before the request goes out, under the KEY that processResponse and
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
    	
    	// FHIR_CONTEXT is passed along with KEY, so the helper gets the same base that callAPI
    	// used to build the URI.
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
            // The final response is replaced by the serialized list unless it already equals the
            // ReplyStatus.BR status code, compared ignoring case. A null final response fails the
            // comparison and is replaced too.
            if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
                requestObject.setFinalRespose( responseString );
            }
            callBack.handle( new AsyncResultImpl(requestObject));
        } catch ( Exception e ) {
            LOGGER.error( "Error in transformResponse of {0}", e, KEY );
            // Errors, such as the stored value not being a list, are logged with KEY and handed to
            // the callback with the exception.
            callBack.handle( new AsyncResultImpl<>( requestObject, e ));
        }
    }

}
