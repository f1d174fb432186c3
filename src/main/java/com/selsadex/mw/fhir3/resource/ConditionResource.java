/*
 * Answers read-only HTTP requests for condition records and maps a HAPI FHIR DSTU2 Condition into
 * the PxCondition model. get and getAll run no parameter check: they pass each request to a new
 * ConditionGet or ConditionGetAll that answers through reply, and the write methods go to
 * invalidMethod. generateConditionPojo is static and keeps no state. It reads the Condition's
 * references, codings, dates and notes and writes them into the caller's PxCondition, sending some
 * source values to two target fields.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.api.IDatatype;
import ca.uhn.fhir.model.dstu2.composite.CodeableConceptDt;
import ca.uhn.fhir.model.dstu2.composite.CodingDt;
import ca.uhn.fhir.model.dstu2.resource.Condition;
import ca.uhn.fhir.model.primitive.DateTimeDt;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.condition.ConditionGet;
import com.selsadex.mw.fhir3.request.condition.ConditionGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxCondition;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.List;

public class ConditionResource extends BaseResource {

    private static final String PATH = "/Conditions*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        // Unlike resources that carry a parameter list, no query check is made before ConditionGet
        // runs.
        RequestObject requestObject = new RequestObject(request);
        ConditionGet conditionGet = new ConditionGet();
        conditionGet.run(requestObject, this::reply);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        ConditionGetAll conditionGetAll = new ConditionGetAll();
        conditionGetAll.run(requestObject, this::reply);
    }

    @Override
    protected void post(HttpServerRequest request) {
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

    /**
     * Fills pxCondition in place and returns nothing. Onset and abatement are written only when
     * they are date-times, so otherwise those fields keep whatever pxCondition already held.
     */
    public static void generateConditionPojo(PxCondition pxCondition, Condition condition) throws DataFormatException {
        String diagnosisId = condition.getIdElement().getIdPart();
        pxCondition.setDiagnosisId(diagnosisId);

        String patientId = condition.getPatient().getReferenceElement().getIdPart();
        pxCondition.setPatientId(patientId);

        String encounterId = condition.getEncounter().getReferenceElement().getIdPart();
        pxCondition.setEncounterId(encounterId);

        String asserterId = condition.getAsserter().getReferenceElement().getIdPart();
        pxCondition.setAsserterId(asserterId);

        String asserterName = condition.getAsserter().getDisplay().getValueAsString();
        pxCondition.setDiagnosedByFname(asserterName);

        CodeableConceptDt ccd = condition.getCode();

        // HAPI's getCodingFirstRep returns the first coding, or adds and returns an empty one when
        // the list is empty. In that case the Condition passed in gains an empty coding and the
        // display read here is null.
        String shortName = ccd.getCodingFirstRep().getDisplay();
        pxCondition.setShortName(shortName);

        // The one category display fills both the diagnosis state name and the diagnosis type.
        String category = condition.getCategory().getCodingFirstRep().getDisplay();
        pxCondition.setDiagnosisStateName(category);
        pxCondition.setDiagnosisType(category);

        String status = condition.getClinicalStatus();
        pxCondition.setStatus(status);

        String statusCode = condition.getVerificationStatus();
        pxCondition.setStatusCode(statusCode);

        // Collects one display per coding, in list order. For codings displayed as A and B, both
        // arrays become [A, B]; the two toArray calls give the two setters separate arrays.
        List<CodingDt> codeList = ccd.getCoding();
        List<String> codes = new ArrayList<>();
        codeList.forEach(code -> codes.add(code.getDisplay()));
        pxCondition.setCodes(codes.toArray(new String[codes.size()]));
        pxCondition.setCodeTypeNames(codes.toArray(new String[codes.size()]));

        IDatatype odt = condition.getOnset();
        // An onset given as any other type, such as a period or a string, leaves DiagnosedOn
        // unset; the instanceof test alone already rules out null.
        if (null != odt && odt instanceof DateTimeDt) {
            String onsetDate = ((DateTimeDt) odt).getValueAsString();
            pxCondition.setDiagnosedOn(onsetDate);
        }

        String recordedDate = condition.getDateRecordedElement().getValueAsString();
        pxCondition.setCreatedDate(recordedDate);

        IDatatype idt = condition.getAbatement();
        if (null != idt && idt instanceof DateTimeDt) {
            String abatementDate = ((DateTimeDt) idt).getValueAsString();
            pxCondition.setResolvedDate(abatementDate);
        }

        String severity = condition.getSeverity().getCodingFirstRep().getDisplay();
        pxCondition.setSeverity(severity);

        // The free-text notes go into both Notes and Description.
        String notes = condition.getNotes();
        pxCondition.setNotes(notes);
        pxCondition.setDescription(notes);
    }
}
