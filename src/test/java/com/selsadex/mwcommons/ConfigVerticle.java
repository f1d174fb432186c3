package com.selsadex.mwcommons;

import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Context;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.TestContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Switches Config to conf/config.json's enabled section (with the given cache_type) on its own
 * context; library calls are then run there, one at a time, each awaited by the test thread.
 */
public class ConfigVerticle extends AbstractVerticle {

	/** A library call given the test's handler; raw, so one helper serves every result type. */
	@SuppressWarnings("rawtypes")
	public interface Call {
		void run(Handler handler) throws Exception;
	}

	public static final Vertx VERTX = Vertx.vertx();
	private static Context deployed;

	@Override
	public void start() {
		Config.setEnabledConfig();
		deployed = context;
	}

	public static void deploy(TestContext ctx, String cacheType) throws Exception {
		JsonObject config = new JsonObject(new String(Files.readAllBytes(Paths.get("conf/config.json"))));
		config.getJsonObject("dev").put("cache_type", cacheType);
		VERTX.deployVerticle(new ConfigVerticle(), new DeploymentOptions().setConfig(config), ctx.asyncAssertSuccess());
	}

	/** Runs the call on the verticle's context; a handler called twice fails the test. */
	public static <T> AsyncResult<T> call(TestContext ctx, Call call) throws Exception {
		CompletableFuture<AsyncResult<T>> answer = new CompletableFuture<>();
		deployed.runOnContext(v -> {
			try {
				call.run((Handler<AsyncResult<T>>) r -> ctx.assertTrue(answer.complete(r), "handler called more than once"));
			} catch (Exception e) {
				answer.completeExceptionally(e);
			}
		});
		return answer.get(20, TimeUnit.SECONDS);
	}

	/** As call, for a call that must succeed; gives its result. */
	public static <T> T await(TestContext ctx, Call call) throws Exception {
		AsyncResult<T> answer = call(ctx, call);
		ctx.assertTrue(answer.succeeded(), String.valueOf(answer.cause()));
		return answer.result();
	}
}
