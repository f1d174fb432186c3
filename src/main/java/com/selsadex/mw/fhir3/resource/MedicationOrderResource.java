/*
 * Serves read-only medication order requests and copies a DSTU2 MedicationOrder into a
 * PxMedicationOrder. Each GET is wrapped in a RequestObject and run by a newly built
 * MedicationOrderGet or MedicationOrderGetAll, whose result comes back through reply. POST,
 * action, DELETE, PUT and PATCH all go to invalidMethod. generateMedicationOrderPojo is a static
 * mapper that reads ids, dates, status, prescriber, drug, the first dosage instruction, every dose
 * quantity, substitution, prior prescription and refill count, and writes several of these values
 * into more than one target field.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.api.IDatatype;
import ca.uhn.fhir.model.dstu2.composite.CodeableConceptDt;
import ca.uhn.fhir.model.dstu2.composite.ResourceReferenceDt;
import ca.uhn.fhir.model.dstu2.composite.SimpleQuantityDt;
import ca.uhn.fhir.model.dstu2.resource.MedicationOrder;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.medicationorder.MedicationOrderGet;
import com.selsadex.mw.fhir3.request.medicationorder.MedicationOrderGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxMedicationOrder;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.List;

public class MedicationOrderResource extends BaseResource {

    private static final String PATH = "/MedicationOrders*";

    @Override
    protected String getPath() { return PATH; }

    @Override
    protected void get(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        MedicationOrderGet medicationOrderGet = new MedicationOrderGet();
        medicationOrderGet.run(requestObject, this::reply);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        MedicationOrderGetAll medicationOrderGetAll = new MedicationOrderGetAll();
        medicationOrderGetAll.run(requestObject, this::reply);
    }

    @Override
    protected void post(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void action(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void delete(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void put(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void patch(HttpServerRequest request) { invalidMethod(request); }

    /**
     * Fills pxMedicationOrder in place and returns nothing; ids are taken as the id part of each
     * reference, so a patient reference of Patient/42 stores 42.
     */
    public static void generateMedicationOrderPojo(PxMedicationOrder pxMedicationOrder , MedicationOrder medicationOrder) throws DataFormatException {
        String medicationOrderId = medicationOrder.getIdElement().getIdPart();
        pxMedicationOrder.setPatientMedicationId(medicationOrderId);

        String patientId = medicationOrder.getPatient().getReferenceElement().getIdPart();
        pxMedicationOrder.setPatientId(patientId);

        String encounterId = medicationOrder.getEncounter().getReferenceElement().getIdPart();
        pxMedicationOrder.setEncounterId(encounterId);

        String startDate = medicationOrder.getDateWrittenElement().getValueAsString();
        pxMedicationOrder.setStartDate(startDate);

        String endDate = medicationOrder.getDateEndedElement().getValueAsString();
        pxMedicationOrder.setEndDate(endDate);

        // isActive is written only for a status of active in any letter case, such as ACTIVE; any
        // other status leaves whatever isActive value pxMedicationOrder already held.
        String status = medicationOrder.getStatus();
        pxMedicationOrder.setStatusId(status);
        if("active".equalsIgnoreCase(status))
            pxMedicationOrder.setIsActive("true");
        // The prescriber id and, just below, the note are each written to two target fields that
        // receive the same value.
        String prescriber = medicationOrder.getPrescriber().getReferenceElement().getIdPart();
        pxMedicationOrder.setPrescribedBy(prescriber);
        pxMedicationOrder.setPrescribedByDoctorId(prescriber);
        String note = medicationOrder.getNote();
        pxMedicationOrder.setNotes(note);
        pxMedicationOrder.setComments(note);
        // medication is a choice type: a reference yields its id part, a CodeableConcept yields
        // the code of its first coding, and any other type or no value leaves drugId null, which
        // is still passed to setDrugId.
        String drugId = null;
        IDatatype medicationIdt = medicationOrder.getMedication();
        if (null != medicationIdt && medicationIdt instanceof ResourceReferenceDt) {
            ResourceReferenceDt m = (ResourceReferenceDt) medicationIdt;
            drugId = m.getReferenceElement().getIdPart();
        } else if (null != medicationIdt && medicationIdt instanceof CodeableConceptDt) {
            CodeableConceptDt m = (CodeableConceptDt)medicationIdt;
            drugId = m.getCodingFirstRep().getCode();
        }

        pxMedicationOrder.setDrugId(drugId);

        // Route, frequency, duration, remark, directions and the single dose below come only from
        // the first dosage instruction; later instructions contribute only to the dosage list
        // built afterwards.
        String route = medicationOrder.getDosageInstructionFirstRep().getRoute().getCodingFirstRep().getDisplay();
        pxMedicationOrder.setRouteId(route);
        // Frequency is read twice: its string form goes to medicationFrequency even when null,
        // while the Integer form goes to frequencyId only when present, so a frequency of 3 gives
        // "3" in both fields.
        String frequency = medicationOrder.getDosageInstructionFirstRep().getTiming().getRepeat().getFrequencyElement().getValueAsString();
        Integer frequencyId = medicationOrder.getDosageInstructionFirstRep().getTiming().getRepeat().getFrequency();
        if(null != frequencyId)
            pxMedicationOrder.setFrequencyId(frequencyId.toString());
        pxMedicationOrder.setMedicationFrequency(frequency);

        // Duration keeps its string form and is stored as both durationId and medicationDuration.
        String duration = medicationOrder.getDosageInstructionFirstRep().getTiming().getRepeat().getDurationElement().getValueAsString();
        pxMedicationOrder.setDurationId(duration);
        pxMedicationOrder.setMedicationDuration(duration);
        // The remark is the display text of the first coding in additionalInstructions, stored in
        // two fields.
        String remark = medicationOrder.getDosageInstructionFirstRep().getAdditionalInstructions().getCodingFirstRep().getDisplay();
        pxMedicationOrder.setRemarkId(remark);
        pxMedicationOrder.setMedicationRemark(remark);
        String directions = medicationOrder.getDosageInstructionFirstRep().getText();
        pxMedicationOrder.setDirections(directions);

        // Only a SimpleQuantityDt dose is copied: its value string goes to five dose fields and
        // its unit to three unit fields, and any other dose type leaves all eight untouched.
        IDatatype idtDose = medicationOrder.getDosageInstructionFirstRep().getDose();
        if(idtDose != null && idtDose instanceof SimpleQuantityDt){
            SimpleQuantityDt quantity = (SimpleQuantityDt)idtDose;
            String dose = quantity.getValueElement().getValueAsString();
            pxMedicationOrder.setDoseId(dose);
            pxMedicationOrder.setMedicationDose(dose);
            pxMedicationOrder.setDosageId(dose);
            pxMedicationOrder.setDosage(dose);
            pxMedicationOrder.setDosageDose(dose);

            String quantityUnit = quantity.getUnitElement().getValueAsString();
            pxMedicationOrder.setQuantityUnit(quantityUnit);
            pxMedicationOrder.setQuantityUnitId(quantityUnit);
            pxMedicationOrder.setDoseUnitId(quantityUnit);
        }
        // Builds one "value unit" string per dosage instruction, in instruction order, whose dose
        // is a non-empty SimpleQuantityDt; doses of 500 mg and 250 mg give ["500 mg", "250 mg"],
        // and with no such dose an empty array is stored rather than null.
        List<String> medicationDosage = new ArrayList<>();
        medicationOrder.getDosageInstruction().stream()
                .filter(predicate -> predicate.getDose() instanceof SimpleQuantityDt && !predicate.getDose().isEmpty())
                .forEach(doseInstruction -> {
            SimpleQuantityDt quantity = (SimpleQuantityDt)doseInstruction.getDose();
            String medDose = quantity.getValueElement().getValueAsString() + " " + quantity.getUnitElement().getValueAsString();
            medicationDosage.add(medDose);
        });
        pxMedicationOrder.setPatientMedicationDosages(medicationDosage.toArray(new String[medicationDosage.size()]));
        // Substitution type display, prior prescription id and refill count use the same
        // first-coding and id-part reads as the fields above.
        String substituteType = medicationOrder.getSubstitution().getType().getCodingFirstRep().getDisplay();
        pxMedicationOrder.setIsSubstitute(substituteType);
        String referenceId = medicationOrder.getPriorPrescription().getReferenceElement().getIdPart();
        pxMedicationOrder.setReferenceId(referenceId);
        String refillNumber = medicationOrder.getDispenseRequest().getNumberOfRepeatsAllowedElement().getValueAsString();
        pxMedicationOrder.setRefillNumber(refillNumber);
    }
}
