/*
 * Fetches one Condition by id from the FHIR server and returns it as a success reply holding a
 * PxCondition. callAPI builds the read path from the "id" parameter and calls processGETRequest.
 * processResponse stores the result through processResponseForGetResource under KEY.
 * transformResponse reads that same KEY, converts the Condition with
 * ConditionResource.generateConditionPojo and wraps it with Utils.getReplyObject using
 * ReplyStatus.SCS. The request and filter stages pass the request object through unchanged.
 */
package com.selsadex.mw.fhir3.request.condition;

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
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ConditionGet extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(ConditionGet.class);
  private static final String URI = "/Condition/";
  private static final String KEY = "ConditionGet";

  @Override
  protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    // Encoding keeps an id such as "a/b" as one path segment ("a%2Fb"). A null id becomes the text
    // "null" in the path through string concatenation.
    String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
    processGETRequest(uriString, requestObject, callBack);
  }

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
  protected void processResponse(Buffer reply, RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    processResponseForGetResource(reply, KEY, requestObject, callBack);
  }

  @Override
  protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    try {
      // If nothing is stored under KEY, the existing final response is left as it is and the flow
      // still continues successfully.
      Condition condition = (Condition) requestObject.getLocalStore().get(KEY);
      if (null != condition) {
        PxCondition cond = new PxCondition();
        ConditionResource.generateConditionPojo(cond, condition);
        // The PxCondition is encoded to a JSON string and parsed into a JsonObject so it can sit
        // inside the reply object, which is then encoded back into a string.
        requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(cond))).encode());
      }
      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception ex) {
      LOGGER.error("Error in transformResponse of {0}", ex, KEY);
      callBack.handle(new AsyncResultImpl<>(requestObject, ex));
    }
  }
}
