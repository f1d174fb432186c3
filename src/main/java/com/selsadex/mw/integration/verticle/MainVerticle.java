package com.selsadex.mw.integration.verticle;

import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;

/**
 * The start verticle: switches Config to the "enabled_config" section, then deploys
 * IntegrationVerticle with the same config.
 */
public class MainVerticle extends AbstractVerticle {

    @Override
    public void start(Future<Void> startFuture) {
        Config.setEnabledConfig();
        vertx.deployVerticle(IntegrationVerticle.class.getName(), new DeploymentOptions().setConfig(config()), ar -> {
            if (ar.succeeded()) {
                startFuture.complete();
            } else {
                startFuture.fail(ar.cause());
            }
        });
    }

}
