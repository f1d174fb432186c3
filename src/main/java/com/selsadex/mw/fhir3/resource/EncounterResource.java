/*
 * Serves encounter requests and maps HAPI DSTU2 Encounter resources onto PxEncounter. The single
 * and list GET handlers wrap the Vert.x request in a RequestObject and pass it to a fresh
 * EncounterGet or EncounterGetAll runner, with reply as the callback. Neither handler checks query
 * parameters before dispatching. The other verbs go to invalidMethod. The static
 * generateEncounterPojo copies identifiers, dates, reasons and participants from a parsed
 * Encounter into the given PxEncounter, setting each field in turn.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.resource.Encounter;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.encounter.EncounterGet;
import com.selsadex.mw.fhir3.request.encounter.EncounterGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxEncounter;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.List;

public class EncounterResource extends BaseResource {

    /**
     * The trailing asterisk is part of the pattern that getPath returns to the base class for
     * routing.
     */
    private static final String PATH = "/Encounters*";
    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        EncounterGet encounterGet = new EncounterGet();
        // A new runner is built per request, so no state carries over between calls; its result
        // goes back through this::reply.
        encounterGet.run(requestObject, this::reply);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        EncounterGetAll encounterGetAll = new EncounterGetAll();
        encounterGetAll.run(requestObject, this::reply);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // POST, action, DELETE, PUT and PATCH are all refused here; only the two GET forms are
        // served.
        invalidMethod(request);
    }

    @Override
    protected void action(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void delete(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void put(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void patch(HttpServerRequest request) {
        invalidMethod(request);
    }
    public static void generateEncounterPojo(
            PxEncounter pxEncounter, Encounter encounter) throws DataFormatException {

        // Only the id part of the resource id is kept, so "Encounter/123/_history/2" gives "123".
        String encounterId = encounter.getIdElement().getIdPart();
        pxEncounter.setEncounterId(encounterId);

        // Only the referenced id is kept, so a reference "Patient/p1" stores "p1".
        String patientId = encounter.getPatient().getReferenceElement().getIdPart();
        pxEncounter.setPatientId(patientId);

        // Only the first location entry is read; any later locations are ignored.
        String locationId = encounter.getLocationFirstRep().getLocation().getReferenceElement().getIdPart();
        pxEncounter.setLocationId(locationId);

        StringBuilder chiefComplaint=new StringBuilder();
        // Each reason's text is followed by one space, so reasons "Cough" and "Fever" give "Cough
        // Fever " with a trailing space. No reasons give "", and a reason with null text appends
        // "null ".
        encounter.getReason().forEach(conceptDt -> chiefComplaint.append(conceptDt.getText()).append(" "));
        pxEncounter.setChiefComplaint(chiefComplaint.toString());

        List<Encounter.StatusHistory> statusHistories = encounter.getStatusHistory();

        // The start of the first status-history period is used, or null when the history is empty.
        String previousEncounterDateTime = statusHistories.isEmpty() ? null
                : statusHistories.get(0).getPeriod().getStartElement().getValueAsString();
        pxEncounter.setPreviousEncounterDateTime(previousEncounterDateTime);
        // Service is always set to null.
        String service = null;
        pxEncounter.setService(service);

        // Start and end are copied as the period's string values, without reformatting.
        String admitDateTime = encounter.getPeriod().getStartElement().getValueAsString();
        pxEncounter.setAdmitDateTime(admitDateTime);

        String dischargeDate = encounter.getPeriod().getEndElement().getValueAsString();
        pxEncounter.setDischargeDate(dischargeDate);

        String hospitalDays = encounter.getLength().getValueElement().getValueAsString();
        pxEncounter.setHospitalDays(hospitalDays);

        List<String> attendingPhysician = new ArrayList<>();
        List<String> admittingPhysician = new ArrayList<>();
        List<String> referringPhysician = new ArrayList<>();
        List<String> primaryCarePhysician = new ArrayList<>();

        // Each participant is classified by the text of its first type, ignoring case. "PRIMARY"
        // adds the id to both the attending and the primary care lists. Texts other than primary,
        // admitter and referer are dropped.
        encounter.getParticipant().forEach(participant -> {
            String practitionerId = participant.getIndividual().getReferenceElement().getIdPart();
            if("primary".equalsIgnoreCase(participant.getTypeFirstRep().getText())) {
                attendingPhysician.add(practitionerId);
                primaryCarePhysician.add(practitionerId);
            } else if("admitter".equalsIgnoreCase(participant.getTypeFirstRep().getText())) {
                admittingPhysician.add(practitionerId);
            } else if("referer".equalsIgnoreCase(participant.getTypeFirstRep().getText())) {
                referringPhysician.add(practitionerId);
            }
        });
        pxEncounter.setAttendingPhysician(attendingPhysician);
        pxEncounter.setAdmittingPhysician(admittingPhysician);
        pxEncounter.setReferringPhysician(referringPhysician);
        pxEncounter.setPrimaryCarePhysician(primaryCarePhysician);

        // The encounter class is stored as its string value under encounterTypeId.
        String encounterTypeId = encounter.getClassElementElement().getValueAsString();
        pxEncounter.setEncounterTypeId(encounterTypeId);

    }
}
