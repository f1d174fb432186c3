/*
 * Fetches one Patient by the "id" request parameter and returns it as a success reply built from
 * its PxPatient form. callAPI sends a GET to the resource path. processResponse hands the body and
 * KEY to the shared single-resource handler, and transformResponse reads the Patient back from the
 * local store under that key. The request-transform and filter stages pass the request object on
 * unchanged.
 */
package com.selsadex.mw.fhir3.request.patient;

import ca.uhn.fhir.model.dstu2.resource.Patient;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.PatientResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxPatient;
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
import java.nio.charset.StandardCharsets;

/**
 * This verticle is used to get the Patient details of a specific patient it calls FHIR3 APIs to
 * fetch the Patient data, and send it to user with some filter in between.
 *
 */

public class PatientGet extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(PatientGet.class);

  private static final String URI = "/Patient/";

  private static final String KEY = "PatientGet";

  /**
   * Form-encodes with UTF-8 and writes spaces as "%20", so an id "a b" becomes "a%20b". Null
   * returns null.
   */
  private static String encodeParam(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 support is required on every Java platform, so this only wraps the checked
      // exception.
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected void transformRequest(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void callAPI(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {

    // The id is encoded so it stays a single path segment.
    String uriString = StaticVariable.FHIR_CONTEXT + URI
        + encodeParam(requestObject.getRequest().getParam("id"));
    processGETRequest(uriString, requestObject, callBack);
  }

  @Override
  protected void processResponse(Buffer buffer, RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {

    // KEY is the same key that transformResponse reads back from the local store.
    processResponseForGetResource(buffer, KEY, requestObject, callBack);
  }

  @Override
  protected void filterResult(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void transformResponse(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {
    try {
      // A stored value of another type fails the cast and goes to the catch. A missing value gives
      // null.
      Patient patient = (Patient) requestObject.getLocalStore().get(KEY);

      // With no Patient stored, the final response set by earlier stages stays as it is.
      if (null != patient) {
        // The Patient is copied into a PxPatient. That pojo is encoded to JSON text and parsed
        // back into a JsonObject, so it can go into the reply object with SCS status. The reply is
        // then encoded to the final string.
        PxPatient pxPatient = new PxPatient();
        PatientResource.generatePatientPojo(pxPatient, patient);

        requestObject.setFinalRespose(Utils
            .getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxPatient))).encode());
      }
      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception e) {
      LOGGER.error("Error in transformResponse of {0}", e, KEY);
      // The failure is passed on with the request object attached.
      callBack.handle(new AsyncResultImpl<>(requestObject, e));
    }
  }
}
