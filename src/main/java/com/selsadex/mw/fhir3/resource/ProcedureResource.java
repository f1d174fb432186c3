/*
 * Handles procedure reads under a wildcard path and maps a HAPI FHIR DSTU2 Procedure onto the flat
 * PxProcedure model. GET and list GET each wrap the request in a RequestObject and run
 * ProcedureGet or ProcedureGetAll with reply as the callback, with no parameter check. Other HTTP
 * methods go to invalidMethod. The static converter writes to the caller's PxProcedure in place;
 * several target fields receive the same source value.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.api.IDatatype;
import ca.uhn.fhir.model.dstu2.composite.AnnotationDt;
import ca.uhn.fhir.model.dstu2.composite.CodeableConceptDt;
import ca.uhn.fhir.model.dstu2.composite.PeriodDt;
import ca.uhn.fhir.model.dstu2.resource.Procedure;
import ca.uhn.fhir.model.primitive.DateTimeDt;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.procedure.ProcedureGet;
import com.selsadex.mw.fhir3.request.procedure.ProcedureGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxProcedure;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.List;

public class ProcedureResource extends BaseResource {
	private static final String PATH = "/Procedures*";

	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	protected void get(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		ProcedureGet procedureGet = new ProcedureGet();
		procedureGet.run(requestObject, this::reply);
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		ProcedureGetAll procedureGetAll = new ProcedureGetAll();
		procedureGetAll.run(requestObject, this::reply);
	}

	@Override
	protected void post(HttpServerRequest request) {
		this.invalidMethod(request);
	}

	@Override
	protected void action(HttpServerRequest request) {
		this.invalidMethod(request);		
	}

	@Override
	protected void delete(HttpServerRequest request) {
		this.invalidMethod(request);
	}

	@Override
	protected void put(HttpServerRequest request) {
		this.invalidMethod(request);
	}

	@Override
	protected void patch(HttpServerRequest request) {
		this.invalidMethod(request);
	}

	public static void generateProcedurePojo(PxProcedure pxProcedure, Procedure procedure)
			throws DataFormatException {
		String procedureId = procedure.getIdElement().getIdPart();
		pxProcedure.setProcedureId(procedureId);

		// Procedure name and display both come from the first coding's display text; the code
		// below comes from that same coding.
		String display = procedure.getCode().getCodingFirstRep().getDisplay();
		pxProcedure.setProcedureName(display);
		pxProcedure.setDisplay(display);

		String code = procedure.getCode().getCodingFirstRep().getCode();
		pxProcedure.setCode(code);

		// Category and vocabulary both take the system of the first category coding, not its code.
		String category = procedure.getCategory().getCodingFirstRep().getSystem();
		pxProcedure.setCategory(category);
		pxProcedure.setVocabulary(category);

		String status = procedure.getStatus();
		pxProcedure.setProcedureStatus(status);

		// Performed is a choice type: a DateTimeDt gives its own value, a PeriodDt gives its
		// start, and any other type or no value leaves the date null.
		String performedDate = null;
		IDatatype idt = procedure.getPerformed();
        if (null != idt && idt instanceof DateTimeDt) {
        	performedDate = ((DateTimeDt) idt).getValueAsString();        		
        } else if(null != idt && idt instanceof PeriodDt) {
        	performedDate = ((PeriodDt) idt).getStartElement().getValueAsString();
        }
        pxProcedure.setProcedureDate(performedDate);

        // Subject, encounter, performer and location are each kept only as the id part of their
        // reference; performed-by and provider both get the first performer.
        String patient = procedure.getSubject().getReferenceElement().getIdPart();
        pxProcedure.setPatientId(patient);

        String encounter = procedure.getEncounter().getReferenceElement().getIdPart();
        pxProcedure.setEncounterId(encounter);

        String performer = procedure.getPerformerFirstRep().getActor().getReferenceElement().getIdPart();
        pxProcedure.setPerformedBy(performer);
        pxProcedure.setProvider(performer);

        String location = procedure.getLocation().getReferenceElement().getIdPart();
        pxProcedure.setLocation(location);

        StringBuilder notes = new StringBuilder();
        List<AnnotationDt> notesList = procedure.getNotes();
        // Each note is followed by ", ", so notes "a" and "b" give "a, b, ", and no notes give an
        // empty string.
        notesList.forEach((note) -> notes.append(note.getText()).append(", "));
        pxProcedure.setComments(notes.toString());

        Boolean notPerformed = procedure.getNotPerformed();
        // A missing flag counts as false, so the field is always either the string "true" or the
        // string "false".
        if (null != notPerformed && notPerformed) {
        	pxProcedure.setNotPerformed("true");        	
        } else {
        	pxProcedure.setNotPerformed("false");
        }

        StringBuilder bodySite = new StringBuilder();
        List<CodeableConceptDt> bodySiteList = procedure.getBodySite();
        // The displays of every coding in every body-site concept are joined in order into one
        // string, with the same trailing separator as the notes.
        bodySiteList.forEach((site) -> site.getCoding().forEach(sitecode -> bodySite.append(sitecode.getDisplay()).append(", ")));
        pxProcedure.setBodySite(bodySite.toString());

	}
}
