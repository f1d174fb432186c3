/*
 * Runs the integration HTTP server: a root Vert.x router parses request bodies, logs each request,
 * and then hands it to one sub-router per entry in the "implementations" config. In that config
 * each field name is the mount path, and its string value configures a BaseRouterImpl. Start
 * completes only once the server is listening on the configured "integration_server_port", and
 * otherwise fails with the bind error.
 */
package com.selsadex.mw.integration.verticle;

import com.selsadex.mw.fhirp.core.BaseRouterImpl;
import com.selsadex.mw.fhirp.request.RequestLogger;
import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

public class IntegrationVerticle extends AbstractVerticle {

    private HttpServer httpServer;

    private Router mountSubRoutesAndLoadImplementations(Router router) {
        JsonObject implementations = Config.getConfig("implementations");
        for (String implementationRoute : implementations.fieldNames()) {
            BaseRouterImpl baseRouter = new BaseRouterImpl(implementations.getString(implementationRoute));
            baseRouter.setVertx(vertx).getRouter();
            router.mountSubRouter(implementationRoute, baseRouter.setVertx(vertx).getRouter());
        }
        return router;
    }

    private Handler<HttpServerRequest> requestHandler() {
        Router router = Router.router(vertx);
        // Routes run in registration order, so body parsing and logging are set up before any
        // sub-router is mounted and apply to every request.
        router.route().handler(BodyHandler.create());
        router.route().handler(RequestLogger::logRequest);
        router = mountSubRoutesAndLoadImplementations(router);
        return router::accept;
    }

    @Override
    public void start(Future fut) {
        httpServer = vertx.createHttpServer()
                .requestHandler(requestHandler())
                .listen(Config.getConfig("ports").getInteger("integration_server_port"), result -> {
                    if (result.succeeded()) {
                        fut.complete();
                    } else {
                        fut.fail(result.cause());
                    }
                });

    }

    @Override
    public void stop(Future fut) {
        // Completes the stop future whatever the close result is.
        httpServer.close(res -> fut.complete());
    }

}
