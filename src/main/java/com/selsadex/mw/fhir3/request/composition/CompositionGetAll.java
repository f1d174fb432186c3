/*
 * Searches Compositions on the FHIR server using optional query parameters and returns the
 * matching bundle entries as a JSON array. callAPI turns each non-empty request parameter into a
 * FHIR search filter, seeds an empty Bundle.Entry list in the local store under KEY, then calls
 * processGETRequest. processResponse hands the reply, KEY and the FHIR context to
 * processResponseForGetAllBundles, and transformResponse reads the list back under the same KEY.
 * The request and filter stages pass the request object through unchanged.
 */
package com.selsadex.mw.fhir3.request.composition;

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

public class CompositionGetAll extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(CompositionGetAll.class);
  /**
   * The trailing "?" lets callAPI append filters directly after it; with no filters set, the URL
   * ends in "?_pretty=true".
   */
  private static final String URI = "/Composition?";
  private static final String KEY = "CompositionGetAll";

  @Override
  protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    HttpServerRequest request = requestObject.getRequest();
    // Example: author=x and status=final give FHIR_CONTEXT +
    // "/Composition?author=x&status=final&_pretty=true". Filters always appear in the order of the
    // if blocks below, not in the order of the request parameters.
    StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
    String fromDate = request.getParam("fromDate");
    String toDate = request.getParam("toDate");
    String author = request.getParam("author");
    String subject = request.getParam("subject");
    String confidentiality = request.getParam("confidentiality");
    String section = request.getParam("section");
    String encounter = request.getParam("encounter");
    String title = request.getParam("title");
    String type = request.getParam("type");
    String attester = request.getParam("attester");
    String entry = request.getParam("entry");
    String patient = request.getParam("patient");
    String context = request.getParam("context");
    String classs = request.getParam("class");
    String status = request.getParam("status");

    // A filter is added only when it is present and non-empty, and each one ends with "&". The
    // fixed "_pretty=true" below closes the query, so no trailing "&" is left. Only the value is
    // encoded, not the name or the "ge" and "le" prefixes.
    if (Utils.isNotEmpty(fromDate)) {
      // fromDate and toDate both map to "date", which gives a range when both are set:
      // "date=geX&date=leY&".
      uri.append("date=ge").append(encode(fromDate)).append("&");
    }
    if (Utils.isNotEmpty(toDate)) {
      uri.append("date=le").append(encode(toDate)).append("&");
    }
    if (Utils.isNotEmpty(author)) {
      uri.append("author=").append(encode(author)).append("&");
    }
    if (Utils.isNotEmpty(subject)) {
      uri.append("subject=").append(encode(subject)).append("&");
    }
    if (Utils.isNotEmpty(confidentiality)) {
      uri.append("confidentiality=").append(encode(confidentiality)).append("&");
    }
    if (Utils.isNotEmpty(section)) {
      uri.append("section=").append(encode(section)).append("&");
    }
    if (Utils.isNotEmpty(encounter)) {
      uri.append("encounter=").append(encode(encounter)).append("&");
    }
    if (Utils.isNotEmpty(title)) {
      uri.append("title=").append(encode(title)).append("&");
    }
    if (Utils.isNotEmpty(type)) {
      uri.append("type=").append(encode(type)).append("&");
    }
    if (Utils.isNotEmpty(attester)) {
      uri.append("attester=").append(encode(attester)).append("&");
    }
    if (Utils.isNotEmpty(entry)) {
      uri.append("entry=").append(encode(entry)).append("&");
    }
    if (Utils.isNotEmpty(patient)) {
      uri.append("patient=").append(encode(patient)).append("&");
    }
    if (Utils.isNotEmpty(context)) {
      uri.append("context=").append(encode(context)).append("&");
    }
    if (Utils.isNotEmpty(classs)) {
      uri.append("class=").append(encode(classs)).append("&");
    }
    if (Utils.isNotEmpty(status)) {
      uri.append("status=").append(encode(status)).append("&");
    }

    uri.append("_pretty=true");

    // The list is seeded under KEY before the GET. transformResponse later casts whatever is
    // stored under KEY to a list of Bundle.Entry, so a value of another type there fails that cast
    // and ends in its catch block.
    requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
    processGETRequest(uri.toString(), requestObject, callBack);
  }

  /**
   * Callers must pass a non-null value; callAPI calls this only after Utils.isNotEmpty has passed.
   * The catch only wraps the checked exception, which cannot arise because every JVM supports
   * UTF-8.
   */
  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected void processResponse(Buffer reply, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    processResponseForGetAllBundles(reply, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
  }

  @Override
  protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));

  }

  @Override
  protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    try {
      List<Bundle.Entry> response = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
      // A final response equal to the BR status code, compared without regard to case, is kept as
      // the reply. Any other final response is replaced by the stored entry list serialized with
      // Gson, with no status wrapper around it.
      if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
          requestObject.setFinalRespose(new Gson().toJson(response));
      }
      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception ex) {
      LOGGER.error("Error in transformResponse of {0}", ex, KEY);
      // Any exception, including a failed cast of the stored value, is logged and returned as a
      // failed result that still carries the request object.
      callBack.handle(new AsyncResultImpl<>(requestObject, ex));
    }
  }
}
