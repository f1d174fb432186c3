/*
 * Deploys MainVerticle with shell_config removed and its HTTP port set to 18090, then sends a GET
 * for an unrouted path and expects 404, which shows the server listens on the configured port.
 * VertxUnitRunner keeps the test open until async completes, and tearDown closes the shared Vert.x
 * instance after each test.
 */
package com.selsadex.mw.integration.verticle;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(VertxUnitRunner.class)
public class MainVerticleTest {

	private final Vertx vertx = Vertx.vertx();

	@After
	public void tearDown(TestContext ctx) {
		vertx.close(ctx.asyncAssertSuccess());
	}

	@Test
	public void startServesHttpOnTheConfiguredPort(TestContext ctx) throws Exception {
		JsonObject config = new JsonObject(new String(Files.readAllBytes(Paths.get("conf/config.json"))));
		config.getJsonObject("dev").remove("shell_config");
		config.getJsonObject("dev").getJsonObject("ports").put("integration_server_port", 18090);
		Async async = ctx.async();
		// The request is only sent once deployment succeeded; a failed deployment fails the test
		// through asyncAssertSuccess.
		vertx.deployVerticle(MainVerticle.class.getName(), new DeploymentOptions().setConfig(config),
				ctx.asyncAssertSuccess(id -> vertx.createHttpClient().getNow(18090, "localhost", "/nothing-here", resp -> {
					ctx.assertEquals(404, resp.statusCode());
					async.complete();
				})));
	}
}
