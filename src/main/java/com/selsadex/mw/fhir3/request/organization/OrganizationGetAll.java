/*
 * Searches Organization resources on the FHIR server by optional name, city, parent, active flag
 * and type, and returns the bundle entries as a JSON array. callAPI builds the query and puts an
 * empty list under KEY in the request's local store before it sends the GET. processResponse
 * passes the body and that KEY to the shared bundle handler. transformResponse then serializes
 * whatever list sits under the key, unless the final response already holds the BR status code.
 * The request-transform and filter stages pass the request through unchanged.
 */
package com.selsadex.mw.fhir3.request.organization;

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
 * This verticle is used to get all the organization it calls FHIR3 APIs to fetch the organization,
 * and send the response to user with some filtration in between.
 *
 */

public class OrganizationGetAll extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrganizationGetAll.class);

  private static final String URI = "/Organization?";

  private static final String KEY = "OrganizationGetAll";

  /**
   * UTF-8 form encoding with each space written as "%20" instead of "+", so "New York" becomes
   * "New%20York". A literal "+" is encoded as "%2B" before the replace and is untouched by it.
   * Null returns null.
   */
  private static String encodeParam(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a standard charset on every Java platform, so this only turns the checked
      // exception into an unchecked one.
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

    // With name=Acme and active=true the query becomes
    // "/Organization?name=Acme&active=true&_pretty=true". Parameters that Utils.isNotEmpty rejects
    // are left out entirely.
    StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
    String name = request.getParam("name");

    String addresscity = request.getParam("addresscity");
    String partof = request.getParam("partof");
    String active = request.getParam("active");
    String type = request.getParam("type");

    if (Utils.isNotEmpty(name)) {
      uriBuilder.append("name=").append(encodeParam(name)).append("&");
    }

    if (Utils.isNotEmpty(addresscity)) {
      // The incoming "addresscity" is sent as the search name "address-city". The other names pass
      // through unchanged.
      uriBuilder.append("address-city=").append(encodeParam(addresscity)).append("&");
    }

    if (Utils.isNotEmpty(partof)) {
      uriBuilder.append("partof=").append(encodeParam(partof)).append("&");
    }

    if (Utils.isNotEmpty(active)) {
      uriBuilder.append("active=").append(encodeParam(active)).append("&");
    }

    if (Utils.isNotEmpty(type)) {
      uriBuilder.append("type=").append(encodeParam(type)).append("&");
    }
    // Every filter ends in "&", so this fixed parameter closes the query. With no filters the
    // query is just "_pretty=true".
    uriBuilder.append("_pretty=true");

    // Putting an empty array in the LocalMap to append entries later
    requestObject.getLocalStore().put(KEY, new ArrayList<>());

    // The empty list is in place before the GET goes out, so response handling finds it under KEY.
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
      // Unchecked cast: a stored value that is not a List throws here and is reported through the
      // catch. The elements themselves are not checked.
      List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);

      // A final response equal to the BR status code is left as it is. Otherwise it becomes the
      // Gson JSON array of the entries.
      if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
          requestObject.setFinalRespose(new Gson().toJson(entryList));
      }

      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception e) {
      LOGGER.error("Error in transformResponse of {0}", e, KEY);
      // The error is handed back together with the request object.
      callBack.handle(new AsyncResultImpl<>(requestObject, e));
    }
  }
}
