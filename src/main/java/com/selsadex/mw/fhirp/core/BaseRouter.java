package com.selsadex.mw.fhirp.core;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

public abstract class BaseRouter {

	private Vertx vertx;

	private RouterProviderImpl routerProviderImpl = new RouterProviderImpl();

	/**
	 * Implementations must add Resource to Router as part of this method
	 */
	protected abstract void initRegisterationOnPath();

	/**
	 * Call this method from Verticle to initialize this instance
	 * 
	 * @param vertx
	 *            {@link Vertx} instanct from Verticle
	 * @see io.vertx.core.AbstractVerticle.vertx
	 */
	public final RouterProvider setVertx(Vertx vertx) {
		// The router must exist before initRegisterationOnPath runs, because registerRoute drops
		// any route added while it is null.
		this.vertx = vertx;
		routerProviderImpl.router = Router.router(this.vertx);
		initRegisterationOnPath();
		// Each call builds a new router, and getRouter on the returned provider then gives only
		// the newest one.
		return routerProviderImpl;
	}

	/**
	 * Method to register a route on the {@link Router}
	 * 
	 * @param path
	 *            {@link String} path to bind route
	 * @param handler
	 *            {@link Handler} to handle Request on which route is registered
	 */
	public final void registerRoute(String path, Handler<RoutingContext> handler) {
		// A route registered before setVertx is not queued. It is lost, with only a console
		// message.
		if (routerProviderImpl.router != null)
			routerProviderImpl.router.route(path).handler(handler);
		else
			System.out.println("Set vertx instance first");
	}

	private class RouterProviderImpl implements RouterProvider {

		private Router router;

		@Override
		public Router getRouter() {
			return router;
		}
	}

}
