/*
 * Sends GET requests to the FHIR server set by host, port and SSL flag, and routes each reply
 * either to a subclass or to one of two shared parsers. processGETRequest builds a new HttpClient
 * for each call and closes it once the body or an error arrives. A 200 goes to the abstract
 * processResponse; 404 and 400 complete successfully with a final response code; anything else
 * fails. processResponseForGetResource stores one parsed resource in the request's local store.
 * processResponseForGetAllBundles appends bundle entries to a stored list and calls
 * processGETRequest again for the next page. The RequestObject carries this shared state through
 * every step.
 */
package com.selsadex.mw.fhir3.request;

import ca.uhn.fhir.model.dstu2.resource.Bundle;

import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.request.RequestFlow;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpClientRequest;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.util.List;

/**
 * Base class for flows that read from the FHIR server named in fhir_config. A 404 or 400 reply
 * becomes the NF or BR final response of a succeeded result; any other error fails the flow.
 */
public abstract class Fhir3RequestFlow extends RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(Fhir3RequestFlow.class);

	/**
	 * Receives the body of a 200 reply. An implementation must call callBack itself, because
	 * processGETRequest does not call it on this path.
	 */
	protected abstract void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack);

	/**
	 * Must run on a Vert.x context, as the client is created from the current one.
	 */
	protected void processGETRequest(String uri, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		// The client knows only the default host, port and SSL flag, so uri must be a path on that
		// server, such as "/Patient/12", not a full URL.
		HttpClient client = Vertx.currentContext().owner().createHttpClient(new HttpClientOptions()
				.setSsl(StaticVariable.IS_SSL)
				.setDefaultHost(StaticVariable.FHIR_HOST)
				.setDefaultPort(StaticVariable.FHIR_PORT));
		// The status is checked only after bodyHandler has collected the whole body, so the buffer
		// passed on is complete.
		HttpClientRequest request = client.get(uri, response -> response.bodyHandler(buffer -> {
			// The client is closed before dispatching, because the next-page path starts a new
			// request with its own client.
			client.close();
			switch (response.statusCode()) {
			case 200:
				processResponse(buffer, requestObject, callBack);
				break;
			// A 404 is not a failure: the result succeeds, and callers read the NF code from the
			// RequestObject.
			case 404:
				requestObject.setFinalRespose(ReplyStatus.NF.getStatusCode());
				callBack.handle(new AsyncResultImpl<>(requestObject));
				break;
			case 400:
				requestObject.setFinalRespose(ReplyStatus.BR.getStatusCode());
				callBack.handle(new AsyncResultImpl<>(requestObject));
				break;
			// Every other status, including redirects and 5xx, fails the result with the status
			// message as its cause.
			default:
				LOGGER.error("Error in processGETRequest: statusCode:{0} : {1}", response.statusCode(),
						response.statusMessage());
				callBack.handle(new AsyncResultImpl<>(requestObject, new Throwable(response.statusMessage())));
			}
		}));
		// Connection errors arrive here instead of in the response handler, so the client must be
		// closed on this path too.
		request.exceptionHandler(e -> {
			client.close();
			LOGGER.error("Error in processGETRequest", e);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		});
		// end() sends the request, which is why it comes after both handlers are set. Accept asks
		// for FHIR JSON, the only format the parsers here read.
		request.putHeader(HttpHeaders.ACCEPT, "application/json+fhir").end();
	}

	/**
	 * Parses the body as any FHIR resource and stores it under key, replacing any earlier value
	 * there. A parse error fails the callback.
	 */
	protected void processResponseForGetResource(Buffer buffer, String key, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		try {
			requestObject.getLocalStore().put(key, StaticVariable.FHIR_CTX.newJsonParser().parseResource(buffer.toString()));
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in processResponseForGetResource of {0}", e, key);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

	/**
	 * Appends the bundle's entries to the list stored under key, then follows its "next" link, from
	 * base on, until the last page.
	 */
	@SuppressWarnings("unchecked")
	protected void processResponseForGetAllBundles(Buffer buffer, String key, String base,
			RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// Stays null unless a usable next link is found, and null ends the paging.
		String next = null;
		try {
			// The List must already be stored under key before the first page. If the entry is
			// missing, the cast and addAll throw inside the try and fail the callback.
			Bundle bundle = StaticVariable.FHIR_CTX.newJsonParser().parseResource(Bundle.class, buffer.toString());
			((List<Bundle.Entry>) requestObject.getLocalStore().get(key)).addAll(bundle.getEntry());
			for (Bundle.Link link : bundle.getLink()) {
				if ("next".equals(link.getRelation()) && link.getUrl() != null && link.getUrl().contains(base)) {
					next = link.getUrl().substring(link.getUrl().indexOf(base));
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error in processResponseForGetAllBundles of {0}", e, key);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
			// The return keeps a failed page from also following a link or reporting success.
			return;
		}
		// The next page's 200 reply goes to processResponse, so paging continues only if that
		// method calls this one again.
		if (next != null) {
			processGETRequest(next, requestObject, callBack);
		} else {
			callBack.handle(new AsyncResultImpl<>(requestObject));
		}
	}
}
