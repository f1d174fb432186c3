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

	/** Route, resource type, the fields a search finds it by (@ = Patient/gsonp), the search. */
	private static final String[][] ROUTES = {
			{"Appointments", "Appointment", "participant:[{actor:@}]", "patient=gsonp"},
			{"AppointmentResponses", "AppointmentResponse", "actor:@", "patient=gsonp"},
			{"AuditEvents", "AuditEvent", "participant:[{reference:@}]", "participant=gsonp"},
			{"BodySites", "BodySite", "patient:@", "patient=gsonp"},
			{"CarePlans", "CarePlan", "subject:@", "patient=gsonp"},
			{"ClinicalImpressions", "ClinicalImpression", "patient:@", "patient=gsonp"},
			{"Communications", "Communication", "subject:@", "patient=gsonp"},
			{"CommunicationRequests", "CommunicationRequest", "subject:@", "patient=gsonp"},
			{"Compositions", "Composition", "subject:@", "patient=gsonp"},
			{"DetectedIssues", "DetectedIssue", "patient:@", "patient=gsonp"},
			{"DocumentManifests", "DocumentManifest", "subject:@", "patient=gsonp"},
			{"DocumentReferences", "DocumentReference", "subject:@", "patient=gsonp"},
			{"EpisodeOfCares", "EpisodeOfCare", "patient:@", "patient=gsonp"},
			{"Goals", "Goal", "subject:@", "patient=gsonp"},
			{"HealthcareServices", "HealthcareService", "serviceName:'gson care'", "name=gson"},
			{"ImagingObjectSelections", "ImagingObjectSelection", "patient:@", "patient=gsonp"},
			{"ImagingStudies", "ImagingStudy", "patient:@", "patient=gsonp"},
			{"ImmunizationRecommendations", "ImmunizationRecommendation", "patient:@", "patient=gsonp"},
			{"MedicationAdministrations", "MedicationAdministration", "patient:@", "patient=gsonp"},
			{"MedicationDispenses", "MedicationDispense", "patient:@", "patient=gsonp"},
			{"MedicationStatements", "MedicationStatement", "patient:@", "patient=gsonp"},
			{"NutritionOrders", "NutritionOrder", "patient:@", "patient=gsonp"},
			{"Orders", "Order", "subject:@", "patient=gsonp"},
			{"OrderResponses", "OrderResponse", "orderStatus:'completed'", "code=completed"},
			{"Organizations", "Organization", "name:'gson org'", "name=gson"},
			{"Persons", "Person", "link:[{target:@}]", "patient=gsonp"},
			{"ProcedureRequests", "ProcedureRequest", "subject:@", "patient=gsonp"},
			{"ProcessRequests", "ProcessRequest", "organization:{reference:'Organization/gsono'}", "organization=gsono"},
			{"ProcessResponses", "ProcessResponse", "organization:{reference:'Organization/gsono'}", "organization=gsono"},
			{"Provenances", "Provenance", "target:[@]", "patient=gsonp"},
			{"Questionnaires", "Questionnaire", "status:'published'", "status=published"},
			{"QuestionnaireResponses", "QuestionnaireResponse", "subject:@", "patient=gsonp"},
			{"ReferralRequests", "ReferralRequest", "patient:@", "patient=gsonp"},
			{"RiskAssessments", "RiskAssessment", "subject:@", "patient=gsonp"},
			{"Schedules", "Schedule", "actor:@", "actor=gsonp"},
			{"Slots", "Slot", "schedule:{reference:'Schedule/gsons'}", "schedule=gsons"},
			{"Specimens", "Specimen", "subject:@", "patient=gsonp"},
			{"Substances", "Substance", "code:{coding:[{code:'gsonc'}]}", "code=gsonc"},
			{"VisionPrescriptions", "VisionPrescription", "patient:@", "patient=gsonp"}};

	@BeforeClass
	public static void setUp(TestContext ctx) throws Exception {
		// Each row becomes one resource. The BodySite row, for example, gives
		// {resourceType:'BodySite',id:'gsonBodySite',patient:{reference:'Patient/gsonp'}}, with @
		// replaced by the patient reference before start turns each ' into ".
		String[] resources = new String[ROUTES.length];
		for (int i = 0; i < ROUTES.length; i++) {
			resources[i] = "{resourceType:'" + ROUTES[i][1] + "',id:'gson" + ROUTES[i][1] + "'," + ROUTES[i][2]
					.replace("@", "{reference:'Patient/gsonp'}") + "}";
		}
		// An empty fhirConfig leaves the file's fhir_config as it is, apart from the port.
		start(ctx, 18300, PORT, new JsonObject(), resources);
	}

	/** GETs uri, expecting the status and a body that contains text. */
	private static void expect(TestContext ctx, String uri, int status, String text) {
		Async async = ctx.async();
		// getNow sends the GET straight away. Each call takes its own Async, so the test waits for
		// every request it started.
		vertx.createHttpClient().getNow(PORT, "localhost", uri, resp -> resp.bodyHandler(body -> {
			ctx.assertEquals(status, resp.statusCode(), uri + " -> " + body);
			// A plain contains check: the id or code only has to appear somewhere in the body.
			ctx.assertTrue(body.toString().contains(text), uri + " -> " + body);
			async.complete();
		}));
	}

	@Test
	public void eachRouteReadsAndSearchesItsResource(TestContext ctx) {
		for (String[] route : ROUTES) {
			String id = "gson" + route[1];
			// The id, for example gsonAppointment, must appear in both the read reply and the
			// search reply, so each search must at least include the stored resource.
			expect(ctx, "/fhirp/" + route[0] + "/" + id, 200, id);
			expect(ctx, "/fhirp/" + route[0] + "?" + route[3], 200, id);
		}
	}

	@Test
	public void unknownIdsAndRejectedSearchesKeepTheirStatus(TestContext ctx) {
		for (String[] route : ROUTES) {
			// Every route must answer an unknown id with 404 and a body containing NF. It must
			// then accept a search bounded by fromDate and toDate with 200 and a body containing
			// [.
			expect(ctx, "/fhirp/" + route[0] + "/nobody", 404, "NF");
			// The date bounds go out with the ge and le prefixes the FHIR server reads.
			expect(ctx, "/fhirp/" + route[0] + "?" + route[3] + "&fromDate=2000-01-01&toDate=2100-01-01", 200, "[");
		}
		// "never" is no date, so the stand-in rejects the search.
		expect(ctx, "/fhirp/Appointments?patient=gsonp&fromDate=never", 400, "BR");
		// A second route must reject the same undated bound with 400 and BR.
		expect(ctx, "/fhirp/ImmunizationRecommendations?patient=gsonp&fromDate=never", 400, "BR");
	}
}
