/*
 * Pairs a route path with the handler that BaseRouterImpl binds to it; both are fixed at
 * construction.
 */
package com.selsadex.mw.fhirp.core;

import io.vertx.core.Handler;
import io.vertx.ext.web.RoutingContext;

public class ResourseHandler {

	private String path;

	private Handler<RoutingContext> handler;

	public ResourseHandler(String path, Handler<RoutingContext> hander) {
		super();
		this.path = path;
		this.handler = hander;
	}

	public String getPath() {
		return path;
	}

	public Handler<RoutingContext> getHandler() {
		return handler;
	}

}
