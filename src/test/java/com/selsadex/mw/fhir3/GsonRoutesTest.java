package com.selsadex.mw.fhir3;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.Async;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The 39 routes answered as Gson JSON of the HAPI objects, against the FHIR stand-in. */
@RunWith(VertxUnitRunner.class)
public class GsonRoutesTest extends FhirTestBase {

	private static final int PORT = 18301;

	/** Route, resource type, the fields a search finds it by (@ = Patient/t4p), the search. */
	private static final String[][] ROUTES = {
			{"Appointments", "Appointment", "participant:[{actor:@}]", "patient=t4p"},
			{"AppointmentResponses", "AppointmentResponse", "actor:@", "patient=t4p"},
			{"AuditEvents", "AuditEvent", "participant:[{reference:@}]", "participant=t4p"},
			{"BodySites", "BodySite", "patient:@", "patient=t4p"},
			{"CarePlans", "CarePlan", "subject:@", "patient=t4p"},
			{"ClinicalImpressions", "ClinicalImpression", "patient:@", "patient=t4p"},
			{"Communications", "Communication", "subject:@", "patient=t4p"},
			{"CommunicationRequests", "CommunicationRequest", "subject:@", "patient=t4p"},
			{"Compositions", "Composition", "subject:@", "patient=t4p"},
			{"DetectedIssues", "DetectedIssue", "patient:@", "patient=t4p"},
			{"DocumentManifests", "DocumentManifest", "subject:@", "patient=t4p"},
			{"DocumentReferences", "DocumentReference", "subject:@", "patient=t4p"},
			{"EpisodeOfCares", "EpisodeOfCare", "patient:@", "patient=t4p"},
			{"Goals", "Goal", "subject:@", "patient=t4p"},
			{"HealthcareServices", "HealthcareService", "serviceName:'t4 care'", "name=t4"},
			{"ImagingObjectSelections", "ImagingObjectSelection", "patient:@", "patient=t4p"},
			{"ImagingStudies", "ImagingStudy", "patient:@", "patient=t4p"},
			{"ImmunizationRecommendations", "ImmunizationRecommendation", "patient:@", "patient=t4p"},
			{"MedicationAdministrations", "MedicationAdministration", "patient:@", "patient=t4p"},
			{"MedicationDispenses", "MedicationDispense", "patient:@", "patient=t4p"},
			{"MedicationStatements", "MedicationStatement", "patient:@", "patient=t4p"},
			{"NutritionOrders", "NutritionOrder", "patient:@", "patient=t4p"},
			{"Orders", "Order", "subject:@", "patient=t4p"},
			{"OrderResponses", "OrderResponse", "orderStatus:'completed'", "code=completed"},
			{"Organizations", "Organization", "name:'t4 org'", "name=t4"},
			{"Persons", "Person", "link:[{target:@}]", "patient=t4p"},
			{"ProcedureRequests", "ProcedureRequest", "subject:@", "patient=t4p"},
			{"ProcessRequests", "ProcessRequest", "organization:{reference:'Organization/t4o'}", "organization=t4o"},
			{"ProcessResponses", "ProcessResponse", "organization:{reference:'Organization/t4o'}", "organization=t4o"},
			{"Provenances", "Provenance", "target:[@]", "patient=t4p"},
			{"Questionnaires", "Questionnaire", "status:'published'", "status=published"},
			{"QuestionnaireResponses", "QuestionnaireResponse", "subject:@", "patient=t4p"},
			{"ReferralRequests", "ReferralRequest", "patient:@", "patient=t4p"},
			{"RiskAssessments", "RiskAssessment", "subject:@", "patient=t4p"},
			{"Schedules", "Schedule", "actor:@", "actor=t4p"},
			{"Slots", "Slot", "schedule:{reference:'Schedule/t4s'}", "schedule=t4s"},
			{"Specimens", "Specimen", "subject:@", "patient=t4p"},
			{"Substances", "Substance", "code:{coding:[{code:'t4c'}]}", "code=t4c"},
			{"VisionPrescriptions", "VisionPrescription", "patient:@", "patient=t4p"}};

	@BeforeClass
	public static void setUp(TestContext ctx) throws Exception {
		String[] resources = new String[ROUTES.length];
		for (int i = 0; i < ROUTES.length; i++) {
			resources[i] = "{resourceType:'" + ROUTES[i][1] + "',id:'t4" + ROUTES[i][1] + "'," + ROUTES[i][2]
					.replace("@", "{reference:'Patient/t4p'}") + "}";
		}
		start(ctx, 18300, PORT, new JsonObject(), resources);
	}

	/** GETs uri, expecting the status and a body that contains text. */
	private static void expect(TestContext ctx, String uri, int status, String text) {
		Async async = ctx.async();
		vertx.createHttpClient().getNow(PORT, "localhost", uri, resp -> resp.bodyHandler(body -> {
			ctx.assertEquals(status, resp.statusCode(), uri + " -> " + body);
			ctx.assertTrue(body.toString().contains(text), uri + " -> " + body);
			async.complete();
		}));
	}

	@Test
	public void eachRouteReadsAndSearchesItsResource(TestContext ctx) {
		for (String[] route : ROUTES) {
			String id = "t4" + route[1];
			expect(ctx, "/fhirp/" + route[0] + "/" + id, 200, id);
			expect(ctx, "/fhirp/" + route[0] + "?" + route[3], 200, id);
		}
	}

	@Test
	public void unknownIdsAndRejectedSearchesKeepTheirStatus(TestContext ctx) {
		for (String[] route : ROUTES) {
			expect(ctx, "/fhirp/" + route[0] + "/nobody", 404, "NF");
			// The date bounds go out with the ge and le prefixes the FHIR server reads.
			expect(ctx, "/fhirp/" + route[0] + "?" + route[3] + "&fromDate=2000-01-01&toDate=2100-01-01", 200, "[");
		}
		// "never" is no date, so the stand-in rejects the search.
		expect(ctx, "/fhirp/Appointments?patient=t4p&fromDate=never", 400, "BR");
		expect(ctx, "/fhirp/ImmunizationRecommendations?patient=t4p&fromDate=never", 400, "BR");
	}
}
