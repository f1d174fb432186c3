/*
 * Vert.x route handler that writes the incoming request's URL, method, headers, query params and
 * body to the debug log between separator lines, then passes the request on to the next matching
 * handler.
 */
package com.selsadex.mw.fhirp.request;

import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.web.RoutingContext;

public class RequestLogger {

	private static final Logger LOGGER = LoggerFactory.getLogger(RequestLogger.class);

	/**
	 * Only the static logRequest is meant to be used.
	 */
	private RequestLogger() {
	}

	public static void logRequest(final RoutingContext routingContext) {

		HttpServerRequest request = routingContext.request();
		LOGGER.debug("----------------------------------------------------------------------------");
		LOGGER.debug("Request URL : " + request.absoluteURI());
		LOGGER.debug("Request MethodType : " + request.method());
		LOGGER.debug("Request Headers : " + request.headers().entries());
		LOGGER.debug("Request Params : " + request.params().entries());
		LOGGER.debug("Request Body : " + routingContext.getBodyAsString());
		LOGGER.debug("----------------------------------------------------------------------------");
		// Without this call the request would stop here.
		routingContext.next();
	}
}
