/*
 * Starts the integration server and the optional admin shell side by side, and reports start-up
 * done only when both have finished.
 */
package com.selsadex.mw.integration.verticle;

import com.selsadex.mwcommons.command.SetLogLevelCommand;
import com.selsadex.mwcommons.command.VerticleDeployCommand;
import com.selsadex.mwcommons.shell.ShellManager;
import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.CompositeFuture;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.ext.shell.command.CommandRegistry;

/**
 * The start verticle: switches Config to the "enabled_config" section, deploys IntegrationVerticle
 * with the same config and, when "shell_config" is set, starts the admin shell with its commands.
 */
public class MainVerticle extends AbstractVerticle {

    @Override
    public void start(Future<Void> startFuture) {
        // Must run before the getConfig calls below, because they read from the section this
        // selects.
        Config.setEnabledConfig();
        Future<String> integration = Future.future();
        vertx.deployVerticle(IntegrationVerticle.class.getName(), new DeploymentOptions().setConfig(config()), integration);
        Future<Void> shell = Future.future();
        if (Config.getConfig("shell_config") != null) {
            CommandRegistry.getShared(vertx)
                    .registerCommand(SetLogLevelCommand.class)
                    .registerCommand(VerticleDeployCommand.class);
            ShellManager.startShell(Config.getConfig("shell_config"), vertx, shell);
        } else {
            // Completing at once when there is no shell lets the joined future depend on the
            // deployment alone.
            shell.complete();
        }
        // all fails as soon as either step fails, and that first cause becomes the start failure;
        // success needs both steps.
        CompositeFuture.all(integration, shell).setHandler(ar -> {
            if (ar.succeeded()) {
                startFuture.complete();
            } else {
                startFuture.fail(ar.cause());
            }
        });
    }

}
