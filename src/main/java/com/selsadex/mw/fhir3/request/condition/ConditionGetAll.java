/*
 * Searches Conditions on the FHIR server using optional request parameters and returns them as a
 * success reply holding a list of PxCondition. callAPI maps each non-empty parameter onto a FHIR
 * search filter, seeds an empty Bundle.Entry list under KEY and calls processGETRequest.
 * processResponse hands the reply to processResponseForGetAllBundles under the same KEY.
 * transformResponse then converts each stored entry with ConditionResource.generateConditionPojo.
 * The request and filter stages pass the request object through unchanged.
 */
package com.selsadex.mw.fhir3.request.condition;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Condition;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.ConditionResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxCondition;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ConditionGetAll extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(ConditionGetAll.class);
  private static final String URI = "/Condition?";
  private static final String KEY = "ConditionGetAll";

  @Override
  protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    HttpServerRequest request = requestObject.getRequest();
    // Example: patient=p1 and status=active give FHIR_CONTEXT +
    // "/Condition?patient=p1&clinicalstatus=active&_pretty=false". A value containing a space,
    // such as "a b", is sent as "a+b".
    StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT);
    uri.append(URI);
    String patient = request.getParam("patient");
    String encounter = request.getParam("encounter");
    String asserter = request.getParam("asserter");
    String status = request.getParam("status");
    String evidence = request.getParam("evidence");
    String code = request.getParam("code");
    String stage = request.getParam("stage");
    String category = request.getParam("category");
    String severity = request.getParam("severity");
    String fromDate = request.getParam("fromDate");
    String toDate = request.getParam("toDate");

    // Filters are written in the order of these blocks, not in the order of the request
    // parameters.
    if (Utils.isNotEmpty(patient)) {
      uri.append("patient=").append(encode(patient)).append("&");
    }
    if (Utils.isNotEmpty(encounter)) {
      uri.append("encounter=").append(encode(encounter)).append("&");
    }
    if (Utils.isNotEmpty(asserter)) {
      uri.append("asserter=").append(encode(asserter)).append("&");
    }
    if (Utils.isNotEmpty(status)) {
      // The incoming status parameter is sent under the FHIR search name "clinicalstatus".
      uri.append("clinicalstatus=").append(encode(status)).append("&");
    }
    if (Utils.isNotEmpty(evidence)) {
      uri.append("evidence=").append(encode(evidence)).append("&");
    }
    if (Utils.isNotEmpty(code)) {
      uri.append("code=").append(encode(code)).append("&");
    }
    if (Utils.isNotEmpty(stage)) {
      uri.append("stage=").append(encode(stage)).append("&");
    }
    if (Utils.isNotEmpty(category)) {
      uri.append("category=").append(encode(category)).append("&");
    }
    if (Utils.isNotEmpty(severity)) {
      uri.append("severity=").append(encode(severity)).append("&");
    }
    // fromDate and toDate both target "date-recorded", with ge and le prefixes, so setting both
    // bounds the search on each side.
    if (Utils.isNotEmpty(fromDate)) {
      uri.append("date-recorded=ge").append(encode(fromDate)).append("&");
    }
    if (Utils.isNotEmpty(toDate)) {
      uri.append("date-recorded=le").append(encode(toDate)).append("&");
    }

    uri.append("_pretty=false");

    // The list is put under KEY before the GET. transformResponse later iterates whatever is
    // stored there, so a null under KEY would raise an exception that ends in its catch block.
    requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
    processGETRequest(uri.toString(), requestObject, callBack);
  }

  /**
   * Callers pass only non-null values, because callAPI reaches encode only after Utils.isNotEmpty
   * has passed. UTF-8 is supported by every JVM, so the catch only converts the checked exception.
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
  protected void filterResult(RequestObject rqObj, Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(rqObj));
  }

  @Override
  protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    try {
      String responseObj = requestObject.getFinalRespose();
      // A final response equal to the BR status code, ignoring case, is left in place; any other
      // final response is replaced with the converted list.
      if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(responseObj)) {
        List<PxCondition> conList = new ArrayList<>();
        List<Bundle.Entry> response = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
        response.forEach((Bundle.Entry next) -> {
          PxCondition cond = new PxCondition();
          // Each entry's resource is cast to Condition. A resource of any other type throws here,
          // and the whole response fails through the catch block.
          Condition con = (Condition) next.getResource();
          ConditionResource.generateConditionPojo(cond, con);
          conList.add(cond);
        });
        // A search that returns no entries gives a success reply with an empty list.
        requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, conList)));
      }
      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception ex) {
      LOGGER.error("Error in transformResponse of {0}", ex, KEY);
      callBack.handle(new AsyncResultImpl<>(requestObject, ex));
    }
  }
}
