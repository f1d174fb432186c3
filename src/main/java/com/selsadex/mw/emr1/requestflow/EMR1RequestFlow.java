/*
 * Base for request flows that talk to the EMR1 server. A subclass builds an EMR1RequestObject in
 * transformRequest, stores it under the "transformedRequestObject" key of the request's local
 * store, and then calls processRequest from callAPI. processRequest opens a new HTTP client for
 * each call and forwards the caller's authorization headers. It sends the stored method, URI and
 * body. It then puts either the reply body or an error code into the request object's final
 * response before it hands the object to the callback.
 */
package com.selsadex.mw.emr1.requestflow;

import com.selsadex.mw.emr1.utils.EMR1RequestObject;
import com.selsadex.mw.emr1.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.request.RequestFlow;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpClientRequest;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.nio.charset.StandardCharsets;

public abstract class EMR1RequestFlow extends RequestFlow{

   private static final Logger LOGGER = LoggerFactory.getLogger(EMR1RequestFlow.class);

    /**
     * Builds the client settings from StaticVariable: SSL follows IS_SSL, and host and port are
     * set as defaults so that relative request URIs resolve, with host name verification on and
     * trust-all off.
     */
    private HttpClientOptions getHttpClientOptions() {
        HttpClientOptions options = new HttpClientOptions();
        options.setSsl(StaticVariable.IS_SSL)
                .setDefaultHost(StaticVariable.CERNER_HOST)
                .setDefaultPort(StaticVariable.CERNER_PORT)
                .setVerifyHost(true)
                .setTrustAll(false);
        return options;
    }

    protected void processRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
        // Reads the object that transformRequest stored under this key, so transformRequest must
        // run before this.
        EMR1RequestObject emr1RequestObject= (EMR1RequestObject) requestObject.getLocalStore().get("transformedRequestObject");
        String body = emr1RequestObject.getBody();
        // Vertx.currentContext() needs a current Vert.x context, so this must run on a Vert.x
        // thread; each call creates its own client, which is closed on every outcome below.
        HttpClient client = Vertx.currentContext().owner().createHttpClient(getHttpClientOptions());
        HttpClientRequest request = client.request(emr1RequestObject.getMethod(), emr1RequestObject.getUri(), response -> {
            final int statusCode = response.statusCode();
            // Only 200 counts as success; any other status, including other 2xx codes, is passed
            // on as a failure with ISE's status code as the final response.
            if(200 == statusCode){
                response.bodyHandler(buffer -> {
                    // The client is closed once the whole body has arrived, and the body text then
                    // becomes the final response for later steps to parse.
                    client.close();
                    requestObject.setFinalRespose(buffer.toString());
                    callBack.handle(new AsyncResultImpl<>(requestObject));
                });
            }
            else {
                client.close();
                LOGGER.error("Error in processRequest: statusCode:{0} : {1}",statusCode, response.statusMessage());
                requestObject.setFinalRespose(ReplyStatus.ISE.getStatusCode());
                callBack.handle(new AsyncResultImpl<>(requestObject, new Throwable(response.statusMessage())));
            }
        });
        // No connection to EMR1 fails the flow, as an error status does.
        request.exceptionHandler(e -> {
            client.close();
            callBack.handle(new AsyncResultImpl<>(requestObject, e));
        });
        // With chunking off, Content-Length must be set whenever a body is written, which the
        // block below does.
        request.setChunked(false);
        // The incoming Authorization and x-pr-authorization headers are passed through unchanged.
        request.putHeader("Authorization", requestObject.getRequest().headers().get("Authorization"));
        request.putHeader("x-pr-authorization", requestObject.getRequest().headers().get("x-pr-authorization"));
        request.putHeader("HOST", StaticVariable.CERNER_HOST);
        // A null or empty body is skipped, so a GET ends with no payload. A body goes out with
        // the content type the flow set on the incoming request.
        if (null != body && body.length() > 0){
            request.putHeader("Content-Type", requestObject.getRequest().headers().get("Content-Type"));
            // Length is counted in UTF-8 bytes, not characters, so a body "é" gives 2 rather than
            // 1.
            request.putHeader("Content-Length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length));
            request.write(body);
        }
        request.end();
    }
}
