/*
 * Fetches one Composition by id from the FHIR server and returns it as JSON, as one set of stage
 * overrides of Fhir3RequestFlow. callAPI builds the read path from the "id" request parameter and
 * hands it to processGETRequest. processResponse passes the reply to processResponseForGetResource
 * under KEY, and transformResponse reads the resource back from the local store under that same
 * KEY and serializes it with Gson. transformRequest and filterResult pass the request object
 * through unchanged.
 */
package com.selsadex.mw.fhir3.request.composition;

import ca.uhn.fhir.model.dstu2.resource.Composition;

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

public class CompositionGet extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(CompositionGet.class);
  private static final String URI = "/Composition/";
  private static final String KEY = "CompositionGet";

  @Override
  protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
    // The id is URL-encoded so that, for example, "a/b" becomes "a%2Fb" and stays one path
    // segment. A missing id makes encode return null, which string concatenation turns into the
    // text "null" in the path.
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
      // UTF-8 is a charset every JVM must support, so this branch only turns the checked exception
      // into an unchecked one.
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
      // This must be the same KEY that was passed to processResponse. If nothing is stored under
      // it, the NF final response is kept.
      Composition composition = (Composition) requestObject.getLocalStore().get(KEY);
      if (null != composition) {
          requestObject.setFinalRespose(new Gson().toJson(composition));
      }
      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception ex) {
      LOGGER.error("Error in transformResponse of {0}", ex, KEY);
      // The failure is reported through the callback, still carrying the request object, rather
      // than being thrown to the caller.
      callBack.handle(new AsyncResultImpl<>(requestObject, ex));
    }
  }
}
