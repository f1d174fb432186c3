/*
 * Exposes read-only immunization endpoints and converts a HAPI FHIR DSTU2 Immunization into the
 * flat PxImmunization model. The single and list GETs each wrap the request in a RequestObject and
 * hand it to a new request handler. The inherited reply method is passed as the callback that
 * returns the result. Every other HTTP method goes to invalidMethod. generateImmunizationPojo is
 * static and keeps no state: it reads the FHIR resource and writes into the PxImmunization the
 * caller supplies.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.composite.AnnotationDt;
import ca.uhn.fhir.model.dstu2.resource.Immunization;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.immunization.ImmunizationGet;
import com.selsadex.mw.fhir3.request.immunization.ImmunizationGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxImmunization;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP Method on ImmunizationResource
 *
 */
public class ImmunizationResource extends BaseResource {

	/**
	 * Route pattern this resource reports through getPath.
	 */
	private static final String PATH = "/Immunizations*";
	
	@Override
        protected String getPath(){
    		return PATH;
        }
    	
	@Override
	protected void get(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		ImmunizationGet immunizationGet = new ImmunizationGet();
		// A new handler is created for each request, so no handler state carries over between
		// calls.
		immunizationGet.run(requestObject, this::reply);
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		ImmunizationGetAll immunizationGetAll = new ImmunizationGetAll();
		immunizationGetAll.run(requestObject, this::reply);
	}

	/**
	 * Immunizations are read-only here; post, action, delete, put and patch all answer through
	 * invalidMethod.
	 */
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
	
	
	public static void generateImmunizationPojo(PxImmunization pxImmunization, Immunization immunization) throws DataFormatException {
		
		// Ids and references keep only their id part, so a reference such as "Patient/123" is
		// stored as "123".
		String immunizationId = immunization.getIdElement().getIdPart();
		pxImmunization.setImmunizationId(immunizationId);

		String patientId = immunization.getPatient().getReferenceElement().getIdPart();
		pxImmunization.setPatientId(patientId);
		// The patient id is stored twice, as both patientId and subject.
		pxImmunization.setSubject(patientId);
		
		String encounterId = immunization.getEncounter().getReferenceElement().getIdPart();
		pxImmunization.setEncounterId(encounterId);
		
		String performer = immunization.getPerformer().getReferenceElement().getIdPart();
		pxImmunization.setPerformer(performer);
		
		String requester = immunization.getRequester().getReferenceElement().getIdPart();
		pxImmunization.setRequester(requester);
		
		String locationId = immunization.getLocation().getReferenceElement().getIdPart();
		pxImmunization.setLocationId(locationId);
		
		String vaccineCode = immunization.getVaccineCode().getText();
		pxImmunization.setVaccineCode(vaccineCode);
		
		String status = immunization.getStatus();
		pxImmunization.setStatus(status);
		
		// The dose becomes the value and the code joined by a space, so value 0.5 with code mL
		// gives "0.5 mL". A missing value leaves doseQuantity null instead of building a string.
		String quantity =  immunization.getDoseQuantity().getValueElement().getValueAsString();
		String unit = immunization.getDoseQuantity().getCode();
		pxImmunization.setDoseQuantity(null == quantity ? null : quantity + " " + unit);
		
		// Note texts are copied in order into a String array; an immunization with no notes yields
		// an empty array rather than null.
		List<String> noteList = new ArrayList<>();
		List<AnnotationDt> annotationsList = immunization.getNote();
		annotationsList.forEach(notes ->
		{
			noteList.add(notes.getText());
		});
		pxImmunization.setNotes(noteList.toArray(new String[noteList.size()]));
		
		String manufacturer = immunization.getManufacturer().getReferenceElement().getIdPart();
		pxImmunization.setManufacturer(manufacturer);
		
		String lot = immunization.getLotNumber();
		pxImmunization.setLot(lot);
		
		// Route and site keep only the display of the first coding, and any further codings are
		// ignored.
		String route = immunization.getRoute().getCodingFirstRep().getDisplay();
		pxImmunization.setRouteString(route);
		
		String site = immunization.getSite().getCodingFirstRep().getDisplay();
		pxImmunization.setAdminSiteString(site);
		
		// Both dates are stored in the string form that getValueAsString returns, without parsing.
		String expirationDate = immunization.getExpirationDateElement().getValueAsString();
		pxImmunization.setExpirationDateTimeString(expirationDate);
		
		String adminDate = immunization.getDateElement().getValueAsString();
		pxImmunization.setAdminDateTimeString(adminDate);
		
	}

}
