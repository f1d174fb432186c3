/*
 * Gives read-only HTTP access to diagnostic reports and maps a HAPI FHIR DSTU2 DiagnosticReport
 * into PxDiagnosticReport. get and getAll pass each request, unchecked, to a new
 * DiagnosticReportGet or DiagnosticReportGetAll that replies through reply, and the write methods
 * answer with invalidMethod. The static mapper copies identifiers, codes, status, performer,
 * conclusion and the first image. It also derives one end date from whichever effective type the
 * report carries and gathers the displays of its results.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.api.IDatatype;
import ca.uhn.fhir.model.dstu2.composite.PeriodDt;
import ca.uhn.fhir.model.dstu2.resource.DiagnosticReport;
import ca.uhn.fhir.model.primitive.DateDt;
import ca.uhn.fhir.model.primitive.DateTimeDt;

import com.selsadex.mw.fhir3.request.diagnosticreport.DiagnosticReportGet;
import com.selsadex.mw.fhir3.request.diagnosticreport.DiagnosticReportGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxDiagnosticReport;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiagnosticReportResource extends BaseResource {

    private static final String PATH = "/DiagnosticReport*";

    @Override
    protected String getPath() {
        return PATH;
    }

    @Override
    protected void get(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        DiagnosticReportGet diagnosticReportGet = new DiagnosticReportGet();
        diagnosticReportGet.run(requestObject, this::reply);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        DiagnosticReportGetAll diagnosticReportGetAll = new DiagnosticReportGetAll();
        diagnosticReportGetAll.run(requestObject, this::reply);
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
     * Fills pxDiagnosticReport in place. EndDate is set at most once and stays unset when the
     * effective value is absent or gives no date.
     */
    public static void generateDiagnosticReportPojo(PxDiagnosticReport pxDiagnosticReport, DiagnosticReport report) {
        pxDiagnosticReport.setEventId(report.getIdElement().getIdPart());

        pxDiagnosticReport.setEventCode(report.getCode().getCodingFirstRep().getCode());
        pxDiagnosticReport.setDisplay(report.getCode().getCodingFirstRep().getDisplay());

        pxDiagnosticReport.setReportType(report.getCategory().getCodingFirstRep().getDisplay());
        pxDiagnosticReport.setResultStatusString(report.getStatus());

        pxDiagnosticReport.setEncounterId(report.getEncounter().getReference().getIdPart());
        pxDiagnosticReport.setPatientId(report.getSubject().getReference().getIdPart());

        // Effective may be a date, a date-time or a period. Dates and date-times are stored in
        // their FHIR string form; from a period only the end is used.
        IDatatype effectiveDate = report.getEffective();
        if (effectiveDate instanceof DateDt) {
            pxDiagnosticReport.setEndDate(((DateDt) effectiveDate).getValueAsString());
        } else if (effectiveDate instanceof DateTimeDt) {
            pxDiagnosticReport.setEndDate(((DateTimeDt) effectiveDate).getValueAsString());
        } else if (effectiveDate instanceof PeriodDt) {
            // A period end is turned into text by Date.toString, which uses the JVM default time
            // zone and a different layout from the FHIR strings above. An open-ended period with
            // no end sets nothing.
            Date date = ((PeriodDt) effectiveDate).getEnd();
            if (null != date) {
                pxDiagnosticReport.setEndDate(date.toString());
            }
        }

        pxDiagnosticReport.setPerformerId(report.getPerformer().getReference().getIdPart());
        pxDiagnosticReport.setPerformedBy(report.getPerformer().getDisplay().getValue());

        pxDiagnosticReport.setConclusion(report.getConclusion());
        // Only the first image's link reference and comment are kept; further images are dropped.
        pxDiagnosticReport.setRemoteBodyHandle(report.getImageFirstRep().getLink().getReference().getValue());
        pxDiagnosticReport.setImageComment(report.getImageFirstRep().getComment());

        // Holds one entry per result reference, in report order, each its display text; a report
        // with three results gives a three-element list.
        List<String> observations = new ArrayList<>();
        report.getResult().forEach(result -> observations.add(result.getDisplay().getValue()));
        pxDiagnosticReport.setObservations(observations);
    }
}
