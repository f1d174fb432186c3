/*
 * Searches OrderResponse resources on the FHIR server and returns the matched bundle entries as a
 * JSON array. The search uses whichever optional filters the incoming request carries. callAPI
 * builds the search URI and stores an empty list under KEY in the request's local store before it
 * sends the GET. processResponse hands the reply body and the same KEY to the shared bundle
 * handler, and transformResponse reads the list back from that key. The request-transform and
 * result-filter stages pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.orderresponse;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * This verticle is used to get all the OrderResponses it calls FHIR3 APIs to fetch the
 * OrderResponse entries, and send the response to user with some filtration in between
 *
 */

public class OrderResponseGetAll extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrderResponseGetAll.class);

  private static final String URI = "/OrderResponse?";

  private static final String KEY = "OrderResponseGetAll";

  /**
   * Form-encodes the value as UTF-8, then turns the "+" that this gives for each space into "%20".
   * A literal plus is already "%2B" by then, so only spaces change: "a b+c" becomes "a+b%2Bc" and
   * then "a%20b%2Bc". Null comes back as null.
   */
  private static String encodeParam(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch only wraps the checked exception.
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
    HttpServerRequest request = requestObject.getRequest();

    // Each filter that is present adds "name=value&", and "_pretty=true" always closes the query,
    // so no ampersand is left dangling. The filters go in the order of the code, not of the
    // incoming request. With code=X and order=7 the URI ends in
    // "/OrderResponse?code=X&request=7&_pretty=true".
    StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
    String code = request.getParam("code");
    String orderId = request.getParam("order");
    String practitionerId = request.getParam("practitioner");
    String fromDate = request.getParam("fromDate");
    String toDate = request.getParam("toDate");

    if (Utils.isNotEmpty(code)) {
      uriBuilder.append("code=").append(encodeParam(code)).append("&");
    }
    if (Utils.isNotEmpty(orderId)) {
      // The incoming "order" parameter is sent under the search name "request", and "practitioner"
      // below is sent as "who".
      uriBuilder.append("request=").append(encodeParam(orderId)).append("&");
    }

    if (Utils.isNotEmpty(practitionerId)) {
      uriBuilder.append("who=").append(encodeParam(practitionerId)).append("&");
    }

    // Both bounds reuse the name "date". The comparison characters stay literal and only the value
    // is encoded, giving "date=geF&date=leT" when both are set.
    if (Utils.isNotEmpty(fromDate)) {
      uriBuilder.append("date=ge").append(encodeParam(fromDate)).append("&");
    }

    if (Utils.isNotEmpty(toDate)) {
      uriBuilder.append("date=le").append(encodeParam(toDate)).append("&");
    }

    uriBuilder.append("_pretty=true");

    // Putting an empty array in the LocalMap to append entries later
    requestObject.getLocalStore().put(KEY, new ArrayList<>());

    // The list is stored before the request is sent, so it already exists when the response is
    // handled under the same KEY.
    processGETRequest(uriBuilder.toString(), requestObject, callBack);
  }

  @Override
  protected void processResponse(Buffer buffer, RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {

    processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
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
      // The generic cast is unchecked. A value that is not a List throws here and goes to the
      // catch, but the element types are never checked.
      List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);

      // If the final response already equals the BR status code, it is kept. Otherwise it is
      // replaced by the Gson array of the stored entries, which is "[]" for an empty list.
      if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
          requestObject.setFinalRespose(new Gson().toJson(entryList));
      }

      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception e) {
      LOGGER.error("Error in transformResponse of {0}", e, KEY);
      // The failure carries the request object, so the caller gets both the error and the request
      // state.
      callBack.handle(new AsyncResultImpl<>(requestObject, e));
    }
  }
}
