package com.selsadex.mw.fhir3;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The /fhirp routes against the FHIR stand-in, with fhir_config.isDummy false. */
@RunWith(VertxUnitRunner.class)
public class FhirRoutesTest extends FhirTestBase {

	@BeforeClass
	public static void setUp(TestContext ctx) throws Exception {
		start(ctx, 18110, 18111, new JsonObject().put("isDummy", false),
				"{resourceType:'Patient',id:'p1',identifier:[{type:{coding:[{code:'MR'}]},value:'MRN-7'}],name:[{family:['Doe'],given:['Jane','Janet']}]}",
				"{resourceType:'Practitioner',id:'pr1',name:{family:['House'],given:['Greg']},telecom:[{system:'email',value:'gh@example.org'}]}",
				"{resourceType:'Location',id:'l1',name:'Ward 3',address:{city:'Springfield'}}",
				"{resourceType:'Encounter',id:'e1',patient:{reference:'Patient/p1'},location:[{location:{reference:'Location/l1'}}],"
						+ "participant:[{type:[{text:'primary'}],individual:{reference:'Practitioner/pr1'}}],period:{start:'2024-03-01T08:00:00Z'},"
						+ "statusHistory:[{status:'arrived',period:{start:'2024-03-01T07:30:00Z'}}]}",
				"{resourceType:'Observation',id:'o1',status:'final',subject:{reference:'Patient/p1'},encounter:{reference:'Encounter/e1'},"
						+ "code:{coding:[{display:'Heart rate'}]},valueQuantity:{value:72,unit:'/min'}}",
				"{resourceType:'Observation',id:'o2',subject:{reference:'Patient/p2'}}",
				"{resourceType:'Observation',id:'o3',subject:{reference:'Patient/p2'}}",
				"{resourceType:'Observation',id:'o4',subject:{reference:'Patient/p2'}}",
				"{resourceType:'Condition',id:'c1',patient:{reference:'Patient/p1'},code:{coding:[{display:'Asthma'}]},clinicalStatus:'active',"
						+ "verificationStatus:'confirmed',dateRecorded:'2024-03-02'}",
				"{resourceType:'AllergyIntolerance',id:'a1',patient:{reference:'Patient/p1'},status:'active',"
						+ "reaction:[{substance:{coding:[{display:'Peanut'}]},manifestation:[{coding:[{display:'Hives'}]}],severity:'severe'}]}",
				"{resourceType:'DiagnosticOrder',id:'d1',subject:{reference:'Patient/p1'},orderer:{reference:'Practitioner/pr1'},status:'requested',"
						+ "item:[{code:{coding:[{code:'XR1',display:'Chest X-ray'}]}}]}",
				"{resourceType:'DiagnosticReport',id:'r1',status:'final',code:{coding:[{code:'CBC'}]},subject:{reference:'Patient/p1'},"
						+ "effectiveDateTime:'2024-03-02',performer:{reference:'Practitioner/pr1',display:'Dr House'},conclusion:'Normal'}",
				"{resourceType:'FamilyMemberHistory',id:'f1',patient:{reference:'Patient/p1'},relationship:{coding:[{code:'FTH'}]},"
						+ "bornDate:'1950-01-01',deceasedBoolean:false,condition:[{code:{coding:[{display:'Diabetes'}]},onsetQuantity:{value:50}}]}",
				"{resourceType:'Immunization',id:'i1',status:'completed',date:'2024-01-10',vaccineCode:{text:'Flu'},patient:{reference:'Patient/p1'},"
						+ "wasNotGiven:false,reported:false,lotNumber:'L1',doseQuantity:{value:0.5,code:'mL'}}",
				"{resourceType:'Medication',id:'m1',code:{coding:[{code:'1191',display:'Aspirin'}]},isBrand:false,product:{form:{coding:[{display:'Tablet'}]},"
						+ "ingredient:[{amount:{numerator:{value:500,code:'mg'},denominator:{value:1,code:'tab'}}}]}}",
				"{resourceType:'MedicationOrder',id:'mo1',patient:{reference:'Patient/p1'},prescriber:{reference:'Practitioner/pr1'},status:'active',"
						+ "dateWritten:'2024-03-01',medicationReference:{reference:'Medication/m1'}}",
				"{resourceType:'Observation',id:'o5',status:'final',subject:{reference:'Patient/p3'},effectivePeriod:{start:'2024-03-05'},valueString:'positive'}",
				"{resourceType:'Medication',id:'m2',code:{coding:[{display:'Ibuprofen'}]}}",
				"{resourceType:'MedicationOrder',id:'mo2',patient:{reference:'Patient/p3'},medicationReference:{reference:'Medication/m9'}}",
				"{resourceType:'FamilyMemberHistory',id:'f2',patient:{reference:'Patient/p3'},condition:[{code:{coding:[{display:'Gout'}]}}]}",
				"{resourceType:'Procedure',id:'pc1',subject:{reference:'Patient/p1'},status:'completed',code:{coding:[{code:'P1',display:'Appendectomy'}]},"
						+ "performedDateTime:'2024-03-02',location:{reference:'Location/l1'}}");
	}

	/** GETs /fhirp/read and /fhirp/search, which must find one match; check runs on both. */
	private static void readAndSearch(TestContext ctx, String read, String search, Handler<JsonObject> check) {
		get(ctx, "/fhirp/" + read, r -> check.handle(r.getJsonObject("reply")));
		get(ctx, "/fhirp/" + search, r -> {
			// Exactly one match is required, so adding another resource that fits one of these
			// searches breaks that test.
			ctx.assertEquals(1, r.getJsonArray("reply").size());
			check.handle(r.getJsonArray("reply").getJsonObject(0));
		});
	}

	/**
	 * Given names Jane and Janet must give mname " Janet" with its leading space; the second
	 * request searches patients by location l1.
	 */
	@Test
	public void patients(TestContext ctx) {
		get(ctx, "/fhirp/Patients/p1", r -> assertFields(ctx, r.getJsonObject("reply"), "patientId", "p1", "lname", "Doe", "mrn", "MRN-7",
				"mname", " Janet"));
		// An Encounter search whose _include=* brings the patient and location (two pages of two).
		get(ctx, "/fhirp/Patients?location=l1", r -> assertFields(ctx, r.getJsonArray("reply").getJsonObject(0),
				"encounterId", "e1", "patientId", "p1", "lname", "Doe", "locationName", "Ward 3"));
	}

	@Test
	public void locations(TestContext ctx) {
		// city=spring finds Springfield because a FHIR string search matches a case-insensitive
		// prefix.
		readAndSearch(ctx, "Locations/l1", "Locations?city=spring",
				r -> assertFields(ctx, r, "locationId", "l1", "locationName", "Ward 3", "city", "Springfield"));
	}

	@Test
	public void observations(TestContext ctx) {
		// assertFields compares String.valueOf of each value, so the quantity 72 passes whether it
		// comes back as a number or as the text 72.
		readAndSearch(ctx, "Observations/o1", "Observations?patient=p1", r -> assertFields(ctx, r, "eventCodeId", "o1",
				"encounterId", "e1", "description", "Heart rate", "eventValue", "72", "eventUnit", "/min"));
	}

	@Test
	public void encounters(TestContext ctx) {
		// attendingPhysician is compared in its JSON array form. previousEncounterDateTime must
		// come from the statusHistory start, half an hour before the period start.
		readAndSearch(ctx, "Encounters/e1", "Encounters?patient=p1&fromDate=2024-03-01&toDate=2024-03-31",
				r -> assertFields(ctx, r, "patientId", "p1", "locationId", "l1", "attendingPhysician", "[\"pr1\"]",
						"admitDateTime", "2024-03-01T08:00:00Z", "previousEncounterDateTime", "2024-03-01T07:30:00Z"));
	}

	@Test
	public void conditions(TestContext ctx) {
		// statusCode must be the verificationStatus, confirmed, not the clinicalStatus, active.
		readAndSearch(ctx, "Conditions/c1", "Conditions?patient=p1&status=active&fromDate=2024-03-02",
				r -> assertFields(ctx, r, "diagnosisId", "c1", "shortName", "Asthma", "statusCode", "confirmed"));
	}

	@Test
	public void allergies(TestContext ctx) {
		// The substance and manifestation displays come back as arrays, here with one entry each.
		readAndSearch(ctx, "Allergies/a1", "Allergies?patient=p1", r -> assertFields(ctx, r, "allergyId", "a1",
				"substances", "[\"Peanut\"]", "allergiesReactionsArray", "[\"Hives\"]", "severityId", "severe"));
	}

	@Test
	public void diagnosticOrders(TestContext ctx) {
		// This route name is singular, unlike most routes here. prescribedByDoctorId keeps only
		// the id part, pr1, of the Practitioner/pr1 orderer reference.
		readAndSearch(ctx, "DiagnosticOrder/d1", "DiagnosticOrder?patient=p1", r -> assertFields(ctx, r,
				"patientRadiologyId", "d1", "radiologyName", "Chest X-ray", "code", "XR1", "prescribedByDoctorId", "pr1"));
	}

	@Test
	public void diagnosticReports(TestContext ctx) {
		// performedBy takes the performer's display text, Dr House, and endDate takes the
		// effectiveDateTime.
		readAndSearch(ctx, "DiagnosticReport/r1", "DiagnosticReport?patient=p1&fromDate=2024-03-01", r -> assertFields(ctx, r,
				"eventId", "r1", "eventCode", "CBC", "endDate", "2024-03-02", "performedBy", "Dr House", "conclusion", "Normal"));
	}

	@Test
	public void familyMemberHistories(TestContext ctx) {
		readAndSearch(ctx, "FamilyMemberHistory/f1", "FamilyMemberHistory?patient=p1", r -> {
			// deceasedBoolean false must read as NO, and the condition's onsetQuantity 50 as
			// onsetAge 50.
			assertFields(ctx, r, "relationShip", "FTH", "bornDate", "1950-01-01", "deceased", "NO");
			assertFields(ctx, r.getJsonArray("conditions").getJsonObject(0), "conditionName", "Diabetes", "onsetAge", "50");
		});
	}

	@Test
	public void immunizations(TestContext ctx) {
		// The dose joins value and code with a space: 0.5 and mL give "0.5 mL".
		readAndSearch(ctx, "Immunizations/i1", "Immunizations?patient=p1&lotnumber=L1", r -> assertFields(ctx, r,
				"vaccineCode", "Flu", "lot", "L1", "doseQuantity", "0.5 mL", "adminDateTimeString", "2024-01-10"));
	}

	@Test
	public void medicationDrugs(TestContext ctx) {
		// brandGen equals the coding display here. Strength joins the numerator and denominator
		// values with a slash, so 500 and 1 give 500/1, and the units the same way, so mg and tab
		// give mg/tab.
		readAndSearch(ctx, "MedicationDrugs/m1", "MedicationDrugs?code=1191", r -> assertFields(ctx, r,
				"drugDescription", "Aspirin", "brandGen", "Aspirin", "form", "Tablet", "strengthValue", "500/1", "strengthUnit", "mg/tab"));
	}

	@Test
	public void medicationOrders(TestContext ctx) {
		// The same checks run on the read and on the search. isActive is expected as "true" next
		// to status active, and drugId is the id from the medication reference.
		Handler<JsonObject> check = r -> assertFields(ctx, r, "patientMedicationId", "mo1", "statusId", "active",
				"isActive", "true", "prescribedBy", "pr1", "drugId", "m1");
		get(ctx, "/fhirp/MedicationOrders/mo1", r -> check.handle(r.getJsonObject("reply")));
		// _include=* brings the medication, whose fields are merged into the order.
		get(ctx, "/fhirp/MedicationOrders?patient=p1", r -> {
			check.handle(r.getJsonArray("reply").getJsonObject(0));
			assertFields(ctx, r.getJsonArray("reply").getJsonObject(0), "drugDescription", "Aspirin");
		});
	}

	/** Resources without the optional elements the mapping reads. */
	@Test
	public void sparseResources(TestContext ctx) {
		get(ctx, "/fhirp/Observations/o5", r -> assertFields(ctx, r.getJsonObject("reply"), "createdDate", "2024-03-05", "eventValue", ""));
		get(ctx, "/fhirp/MedicationDrugs/m2", r -> assertFields(ctx, r.getJsonObject("reply"), "brandGen", "Ibuprofen"));
		get(ctx, "/fhirp/MedicationOrders?patient=p3", r -> assertFields(ctx, r.getJsonArray("reply").getJsonObject(0), "drugId", "m9"));
		get(ctx, "/fhirp/FamilyMemberHistory/f2", r -> assertFields(ctx,
				r.getJsonObject("reply").getJsonArray("conditions").getJsonObject(0), "conditionName", "Gout"));
	}

	@Test
	public void practitioners(TestContext ctx) {
		// family=hou matches House by case-insensitive prefix.
		readAndSearch(ctx, "Practitioners/pr1", "Practitioners?family=hou", r -> assertFields(ctx, r,
				"userId", "pr1", "fname", "Greg", "lname", "House", "email", "gh@example.org"));
	}

	@Test
	public void procedures(TestContext ctx) {
		// performedDateTime 2024-03-02 equals toDate and must still match, so the upper bound
		// includes that day.
		readAndSearch(ctx, "Procedures/pc1", "Procedures?patient=p1&fromDate=2024-03-01&toDate=2024-03-02", r -> assertFields(ctx, r,
				"procedureId", "pc1", "procedureName", "Appendectomy", "code", "P1", "location", "l1", "procedureDate", "2024-03-02"));
	}

	@Test
	public void errorReplies(TestContext ctx) {
		// An unknown id maps to 404 with statusCode NF.
		call(ctx, HttpMethod.GET, "/fhirp/Observations/nobody", 404, r -> ctx.assertEquals("NF", r.getString("statusCode")));
		// "yesterday" is no date, so the stand-in rejects the search.
		call(ctx, HttpMethod.GET, "/fhirp/Encounters?fromDate=yesterday", 400, r -> ctx.assertEquals("BR", r.getString("statusCode")));
		// POST and OPTIONS must both be answered with 501 and statusCode NI.
		call(ctx, HttpMethod.POST, "/fhirp/Patients", 501, r -> ctx.assertEquals("NI", r.getString("statusCode")));
		call(ctx, HttpMethod.OPTIONS, "/fhirp/Patients", 501, r -> ctx.assertEquals("NI", r.getString("statusCode")));
	}

	@Test
	public void fhirServerDownIsInternalError(TestContext ctx) {
		fhirServer.close(ctx.asyncAssertSuccess(v -> call(ctx, HttpMethod.GET, "/fhirp/Patients/p1", 500, r -> {
			ctx.assertEquals("ISE", r.getString("statusCode"));
			fhir.start(vertx, 18110, ctx.asyncAssertSuccess(server -> fhirServer = server));
		})));
	}

	/**
	 * With page size two, p2's three observations make a first page of two and a second page of
	 * one, so 3 comes back only if every page is read.
	 */
	@Test
	public void searchReturnsEveryPage(TestContext ctx) {
		get(ctx, "/fhirp/Observations?patient=p2", r -> ctx.assertEquals(3, r.getJsonArray("reply").size()));
	}
}
