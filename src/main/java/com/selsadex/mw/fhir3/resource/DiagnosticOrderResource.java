/*
 * Handles read-only HTTP access to diagnostic orders and maps a HAPI FHIR DSTU2 DiagnosticOrder
 * into PxDiagnosticOrder. get and getAll forward every request, without a parameter check, to a
 * new DiagnosticOrderGet or DiagnosticOrderGetAll that answers through reply. The other methods
 * are refused via invalidMethod. The static mapper reads only the first item, note, event and
 * reason of the order.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.resource.DiagnosticOrder;

import com.selsadex.mw.fhir3.request.diagnosticorder.DiagnosticOrderGet;
import com.selsadex.mw.fhir3.request.diagnosticorder.DiagnosticOrderGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxDiagnosticOrder;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

public class DiagnosticOrderResource extends BaseResource {

    private static final String PATH = "/DiagnosticOrder*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        DiagnosticOrderGet diagnosticOrderGet = new DiagnosticOrderGet();
        diagnosticOrderGet.run(requestObject, this::reply);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        DiagnosticOrderGetAll diagnosticOrderGetAll = new DiagnosticOrderGetAll();
        diagnosticOrderGetAll.run(requestObject, this::reply);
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
     * Writes into the caller's pxDiagnosticOrder in place; any items, notes, events or reasons
     * after the first are ignored.
     */
    public static void generateDiagnosticOrderPojo(PxDiagnosticOrder pxDiagnosticOrder, DiagnosticOrder diagnosticOrder) {
        pxDiagnosticOrder.setPatientRadiologyId(diagnosticOrder.getIdElement().getIdPart());

        // The item code's text is preferred. Its first coding's display is used only when that
        // text is null, so an empty text string is kept as it is. The code value on the next lines
        // comes from the first coding either way.
        String radiologyName = diagnosticOrder.getItemFirstRep().getCode().getText();
        if (null == radiologyName) {
            radiologyName = diagnosticOrder.getItemFirstRep().getCode().getCodingFirstRep().getDisplay();
        }
        pxDiagnosticOrder.setRadiologyName(radiologyName);
        pxDiagnosticOrder.setCode(diagnosticOrder.getItemFirstRep().getCode().getCodingFirstRep().getCode());

        pxDiagnosticOrder.setPatientId(diagnosticOrder.getSubject().getReference().getIdPart());
        pxDiagnosticOrder.setEncounterId(diagnosticOrder.getEncounter().getReference().getIdPart());

        pxDiagnosticOrder.setPrescribedByDoctorId(diagnosticOrder.getOrderer().getReference().getIdPart());

        pxDiagnosticOrder.setNotes(diagnosticOrder.getNoteFirstRep().getText());
        // The order time is the first event's date-time in HAPI's string form, not a parsed date.
        pxDiagnosticOrder.setOrderDateTime(diagnosticOrder.getEventFirstRep().getDateTimeElement().getValueAsString());
        pxDiagnosticOrder.setStatusValue(diagnosticOrder.getStatus());

        // Same fallback as the radiology name: the reason text, or the first reason coding's
        // display when the text is null.
        String reasonForExam = diagnosticOrder.getReasonFirstRep().getText();
        if (null == reasonForExam) {
            reasonForExam = diagnosticOrder.getReasonFirstRep().getCodingFirstRep().getDisplay();
        }
        pxDiagnosticOrder.setReasonForExam(reasonForExam);
        pxDiagnosticOrder.setOrderPriority(diagnosticOrder.getPriority());
    }
}
