package com.selsadex.mw.fhir3;

import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The patient and location lists with fhir_config.isDummy true. */
@RunWith(VertxUnitRunner.class)
public class FhirDummyListsTest extends FhirTestBase {

	@BeforeClass
	public static void setUp(TestContext ctx) throws Exception {
		start(ctx, 18120, 18121, new JsonObject().put("isDummy", true).put("dummyPatientIds", "p1,p2"),
				"{resourceType:'Patient',id:'p1',name:[{family:['Doe']}]}", "{resourceType:'Patient',id:'p2',name:[{family:['Roe']}]}");
	}

	@Test
	public void patientsAreTheDummyIdsReadThroughThisServer(TestContext ctx) {
		get(ctx, "/fhirp/Patients", r -> {
			JsonArray patients = r.getJsonArray("reply");
			// Both configured dummy ids must come back, one entry each.
			ctx.assertEquals(2, patients.size());
			for (Object patient : patients) {
				JsonObject json = (JsonObject) patient;
				// The patient keeps its own fields; the empty encounter and location fields fill the rest.
				ctx.assertEquals("p1".equals(json.getString("patientId")) ? "Doe" : "Roe", json.getString("lname"));
				ctx.assertTrue(json.containsKey("encounterId") && json.containsKey("locationName"));
			}
		});
	}

	@Test
	public void serverCallBackFailingIsInternalError(TestContext ctx) {
		JsonObject mwPorts = Config.getConfig("mw_ports");
		int port = mwPorts.getInteger("mw_core");
		// With mw_core set to port 1, where nothing here listens, the patient list request must
		// turn into a 500. The check then puts the old port back so that later requests in this
		// class reach the server again.
		mwPorts.put("mw_core", 1);
		call(ctx, HttpMethod.GET, "/fhirp/Patients", 500, r -> mwPorts.put("mw_core", port));
	}

	@Test
	public void locationsAreTheTwoBuiltInOnes(TestContext ctx) {
		get(ctx, "/fhirp/Locations", r -> {
			// The two built-in locations must come in this order, 391 then 392.
			ctx.assertEquals("391", r.getJsonArray("reply").getJsonObject(0).getString("locationId"));
			ctx.assertEquals("392", r.getJsonArray("reply").getJsonObject(1).getString("locationId"));
		});
	}
}
