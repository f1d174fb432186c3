package com.selsadex.mw.fhir3.request.schedule;

import ca.uhn.fhir.model.dstu2.resource.Schedule;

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

/**
 * A fhir3 request for reading a Schedule
 *
 */
public class ScheduleGet extends Fhir3RequestFlow {

    /**
     * Every stage below ends by calling the callback once, either with the request object or with
     * the caught error.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleGet.class);

    /**
     * The path extension of this request
     */
    private static final String URI = "/Schedule/";

    /**
     * Local store key
     */
    private static final String KEY = "ScheduleGet";

    /**
     * Override transform request as it is not needed for this resource
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // No request change is needed, so the object is handed straight back, unaltered.
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * Override call API as this requires id to be appended
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // A missing id parameter turns into the text "null" through String.valueOf, so the request
        // goes to "/Schedule/null".
        String uriString = StaticVariable.FHIR_CONTEXT + URI + encodePathSegment(String.valueOf(requestObject.getRequest().getParam("id")));
        processGETRequest(uriString, requestObject, callBack);
    }

    /**
     * URLEncoder does form encoding, where a space becomes "+". A path does not read "+" as a
     * space, so it is swapped for "%20". A literal "+" in the input is already "%2B" and is left
     * alone. Example: "a b/c" gives "a%20b%2Fc", so a slash in the id cannot add a path level.
     */
    private static String encodePathSegment(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Override response process to cast result to schedule resource
     * @param buffer The fhir response buffer
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void processResponse(Buffer buffer, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        processResponseForGetResource(buffer, KEY, requestObject, callBack);
    }

    /**
     * Override filter result method becuase ScheduleGEt doesn't need it
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        callBack.handle(new AsyncResultImpl<>(requestObject));
    }

    /**
     * override response transform as we need to get the schedule object from local storge
     * @param requestObject {@link RequestObject}
     * @param callBack A callback
     */
    @Override
    protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        try {
            // If KEY holds another type, the cast throws ClassCastException, which is caught
            // below. A null entry passes the cast and keeps NF.
            Schedule fhirRes = (Schedule) requestObject.getLocalStore().get(KEY);
            if (null != fhirRes) {
                requestObject.setFinalRespose(new Gson().toJson(fhirRes));
            }
            callBack.handle(new AsyncResultImpl<>(requestObject));
        } catch (Exception e) {
            LOGGER.error("Error in transformResponse of {0}", e, KEY);
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        }
    }
}
