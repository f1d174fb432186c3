package com.selsadex.mw.fhir3;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.model.api.IResource;

import com.selsadex.mw.integration.verticle.MainVerticle;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;

import stubs.fhir.FhirServerStandIn;

/** Starts the FHIR stand-in (page size 2) and the server (MainVerticle) once per test class. */
public abstract class FhirTestBase {

	protected static final Vertx vertx = Vertx.vertx();
	protected static final FhirServerStandIn fhir = new FhirServerStandIn(2);
	protected static HttpServer fhirServer;
	private static int port;

	/**
	 * Stores the resources (JSON written with ' for "), starts the stand-in on fhirPort and deploys
	 * MainVerticle on serverPort with conf/config.json, its fhir_config merged with fhirConfig.
	 */
	protected static void start(TestContext ctx, int fhirPort, int serverPort, JsonObject fhirConfig,
			String... resources) throws Exception {
		port = serverPort;
		for (String json : resources) {
			fhir.put((IResource) FhirContext.forDstu2().newJsonParser().parseResource(json.replace('\'', '"')));
		}
		JsonObject config = new JsonObject(new String(Files.readAllBytes(Paths.get("conf/config.json"))));
		JsonObject dev = config.getJsonObject("dev");
		dev.remove("shell_config");
		dev.getJsonObject("ports").put("integration_server_port", serverPort);
		dev.getJsonObject("mw_ports").put("mw_core", serverPort);
		dev.getJsonObject("fhir_config").mergeIn(fhirConfig.put("port", fhirPort));
		fhir.start(vertx, fhirPort, ctx.asyncAssertSuccess(server -> fhirServer = server));
		vertx.deployVerticle(MainVerticle.class.getName(), new DeploymentOptions().setConfig(config),
				ctx.asyncAssertSuccess());
	}

	@AfterClass
	public static void tearDown(TestContext ctx) {
		vertx.close(ctx.asyncAssertSuccess());
	}

	/** Sends method uri to the server, asserts the HTTP status and hands the JSON reply to check. */
	protected static void call(TestContext ctx, HttpMethod method, String uri, int status, Handler<JsonObject> check) {
		Async async = ctx.async();
		vertx.createHttpClient().request(method, port, "localhost", uri, resp -> resp.bodyHandler(body -> {
			ctx.assertEquals(status, resp.statusCode(), uri + " -> " + body);
			check.handle(body.toJsonObject());
			async.complete();
		})).end();
	}

	protected static void get(TestContext ctx, String uri, Handler<JsonObject> check) {
		call(ctx, HttpMethod.GET, uri, 200, check);
	}

	/** keyValues alternate a key of json and its expected value (arrays in their JSON form). */
	protected static void assertFields(TestContext ctx, JsonObject json, String... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			ctx.assertEquals(keyValues[i + 1], String.valueOf(json.getValue(keyValues[i])), keyValues[i]);
		}
	}
}
