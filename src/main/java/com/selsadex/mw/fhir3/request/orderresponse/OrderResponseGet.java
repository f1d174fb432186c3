package com.selsadex.mw.fhir3.request.orderresponse;

import ca.uhn.fhir.model.dstu2.resource.OrderResponse;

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
 * This verticle is used to get Orderresponse details of a specific orderresponse. It calls FHIR3
 * APIs to fetch the orderresponse data, and send it to user with some filter in between.
 *
 */

public class OrderResponseGet extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrderResponseGet.class);

  private static final String URI = "/OrderResponse/";

  private static final String KEY = "OrderResponseGet";

  /**
   * Percent-encodes one value as UTF-8, and null comes back as null. URLEncoder writes a space as
   * "+", so that is turned into "%20". A literal "+" is already "%2B", so "a b+c" becomes
   * "a%20b%2Bc".
   */
  private static String encodeParam(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported by the JVM, so this only wraps a checked exception that cannot
      // occur.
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

    // The id is encoded so a "/" or "?" in it stays inside one path segment: "x/y" gives
    // "/OrderResponse/x%2Fy".
    String uriString =
        StaticVariable.FHIR_CONTEXT + URI + encodeParam(requestObject.getRequest().getParam("id"));
    processGETRequest(uriString, requestObject, callBack);
  }

  @Override
  protected void processResponse(Buffer buffer, RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {

    // KEY is also what transformResponse reads from the local store, so both must use this
    // constant.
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
    // A stored value of another type fails the cast and is reported through the callback. A
    // missing value casts as null and keeps the NF final response.
    try {
      OrderResponse orderResponse = (OrderResponse) requestObject.getLocalStore().get(KEY);

      if (null != orderResponse) {
          requestObject.setFinalRespose(new Gson().toJson(orderResponse));
      }

      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception e) {
      LOGGER.error("Error in transformResponse of {0}", e, KEY);
      callBack.handle(new AsyncResultImpl<>(requestObject, e));
    }
  }
}
