package com.selsadex.mw.emr1;

import com.selsadex.mw.integration.verticle.MainVerticle;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClientRequest;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.emr1.Emr1ServerStandIn;

@RunWith(VertxUnitRunner.class)
public class Emr1RoutesTest {

	private static final int PORT = 18290;
	private static final int EMR1_PORT = 18291;
	private static final String PROCEDURES = "/emr1/ProcedureRequests?patientId=p1&fromDate=2024-03-01&toDate=2024-03-31";

	private static Vertx vertx;
	private static JsonObject data;
	private static HttpServer emr1;

	@BeforeClass
	public static void setUp(TestContext ctx) throws Exception {
		vertx = Vertx.vertx();
		JsonObject config = new JsonObject(new String(Files.readAllBytes(Paths.get("conf/config.json"))));
		JsonObject dev = config.getJsonObject("dev");
		// Without shell_config, MainVerticle completes its shell step at once and does not start
		// the admin shell.
		dev.remove("shell_config");
		dev.getJsonObject("ports").put("integration_server_port", PORT);
		dev.getJsonObject("mw_ports").put("mw_core", PORT);
		dev.getJsonObject("cerner_config").put("port", EMR1_PORT);
		data = new JsonObject(new String(Files.readAllBytes(Paths.get("stubs/emr1-sample.json"))));
		Emr1ServerStandIn.start(vertx, EMR1_PORT, data, ctx.asyncAssertSuccess(server -> {
			emr1 = server;
			vertx.deployVerticle(MainVerticle.class.getName(), new DeploymentOptions().setConfig(config), ctx.asyncAssertSuccess());
		}));
	}

	@AfterClass
	public static void tearDown(TestContext ctx) {
		vertx.close(ctx.asyncAssertSuccess());
	}

	/**
	 * Packs the status code and the raw body text into one JsonObject for handler. signedIn adds a
	 * bearer token header, and end() is what actually sends the request.
	 */
	private static void send(HttpMethod method, String uri, boolean signedIn, Handler<JsonObject> handler) {
		HttpClientRequest request = vertx.createHttpClient().request(method, PORT, "localhost", uri, resp -> resp.bodyHandler(
				(Buffer body) -> handler.handle(new JsonObject().put("status", resp.statusCode()).put("body", body.toString()))));
		if (signedIn) {
			request.putHeader("Authorization", "Bearer test-token");
		}
		request.end();
	}

	@Test
	public void locationsOfATypeComeFromEmr1(TestContext ctx) {
		Async async = ctx.async();
		send(HttpMethod.GET, "/emr1/Locations?value=NURSEUNIT&patientCareOnly=true&meaning=AUTH", true, resp -> {
			ctx.assertEquals(200, resp.getInteger("status"));
			String body = resp.getString("body");
			ctx.assertTrue(body.contains("<Code>4W</Code>"), body);
			// Only 4W may pass the type, care and meaning filters; the other codes named here must
			// be left out.
			ctx.assertFalse(body.contains("<Code>5E</Code>") || body.contains("<Code>NSTAFF</Code>") || body.contains("<Code>ER</Code>"), body);
			async.complete();
		});
	}

	@Test
	public void procedureRequestsOfAPatientInADateRangeAreMapped(TestContext ctx) {
		Async async = ctx.async();
		send(HttpMethod.GET, PROCEDURES, true, resp -> {
			ctx.assertEquals(200, resp.getInteger("status"));
			// JsonArray equality compares the whole list, so the test passes only for exactly one
			// procedure with exactly these five keys; any extra key or item fails it.
			ctx.assertEquals(new JsonArray().add(new JsonObject().put("id", "5001").put("encounterId", "e1").put("name", "Chest X-ray")
					.put("orderedOn", "2024-03-02T09:30:00").put("orderedBy", "Dr. Adams")), new JsonArray(resp.getString("body")));
			async.complete();
		});
	}

	@Test
	public void errorAnswers(TestContext ctx) {
		Async missing = ctx.async();
		// With patientId, fromDate and toDate all absent, the 400 reply must name that whole
		// required list.
		send(HttpMethod.GET, "/emr1/ProcedureRequests?encounterId=e1", true, resp -> {
			ctx.assertEquals(400, resp.getInteger("status"));
			JsonObject reply = new JsonObject(resp.getString("body"));
			ctx.assertEquals("IVDE", reply.getString("statusCode"));
			ctx.assertTrue(reply.getString("reply").contains("[patientId, fromDate, toDate]"));
			missing.complete();
		});
		Async emr1Error = ctx.async();
		// The same valid query sent without the bearer header is expected to come back as 500 with
		// statusCode ISE.
		send(HttpMethod.GET, PROCEDURES, false, resp -> {
			ctx.assertEquals(500, resp.getInteger("status"));
			ctx.assertEquals("ISE", new JsonObject(resp.getString("body")).getString("statusCode"));
			emr1Error.complete();
		});
		Async post = ctx.async();
		send(HttpMethod.POST, "/emr1/Locations", true, resp -> {
			ctx.assertEquals(501, resp.getInteger("status"));
			post.complete();
		});
	}

	@Test
	public void emr1DownIsInternalError(TestContext ctx) {
		Async async = ctx.async();
		emr1.close(ctx.asyncAssertSuccess(v -> send(HttpMethod.GET, PROCEDURES, true, resp -> {
			ctx.assertEquals(500, resp.getInteger("status"));
			Emr1ServerStandIn.start(vertx, EMR1_PORT, data, ctx.asyncAssertSuccess(server -> {
				emr1 = server;
				async.complete();
			}));
		})));
	}
}
