package com.selsadex.mw.fhir3.request.organization;

import ca.uhn.fhir.model.dstu2.resource.Organization;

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
import java.nio.charset.StandardCharsets;

/**
 * This verticle is used to get Organization details of a specific organization. It calls FHIR3 APIs
 * to fetch the organization data, and send it to user with some filter in between.
 *
 */

public class OrganizationGet extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrganizationGet.class);

  private static final String URI = "/Organization/";

  private static final String KEY = "OrganizationGet";

  /**
   * Percent-encodes one value as UTF-8, with spaces as "%20" rather than "+". Null is returned
   * unchanged, and the catch cannot fire because UTF-8 is always supported.
   */
  private static String encodeParam(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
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

    // The id is encoded so a "/" or "?" in it stays one path segment: "x/y" gives
    // "/Organization/x%2Fy".
    String uriString = StaticVariable.FHIR_CONTEXT + URI + encodeParam(requestObject.getRequest().getParam("id"));
    processGETRequest(uriString, requestObject, callBack);
  }

  @Override
  protected void processResponse(Buffer buffer, RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {

    // KEY is also read back in transformResponse, so both sides must use this constant.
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
      // A value of another type fails the cast and goes to the callback as a failure. A missing
      // value keeps the NF final response.
      Organization organization = (Organization) requestObject.getLocalStore().get(KEY);

      if (null != organization) {
          requestObject.setFinalRespose(new Gson().toJson(organization));
      }

      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception e) {
      LOGGER.error("Error in transformResponse of {0}", e, KEY);
      callBack.handle(new AsyncResultImpl<>(requestObject, e));
    }
  }
}
