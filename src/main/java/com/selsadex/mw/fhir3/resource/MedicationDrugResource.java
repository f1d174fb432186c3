/*
 * Exposes read-only medication-drug endpoints and flattens a HAPI FHIR DSTU2 Medication into
 * PxMedicationDrug. Each GET wraps the request in a RequestObject and runs a new handler that
 * answers through the inherited reply callback. Other HTTP methods go to invalidMethod.
 * generateMedicationDrugPojo writes into the pojo the caller supplies. It takes names and codes
 * from the first coding, and strength, package and batch details from the first entry of each
 * list.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.resource.Medication;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.medicationdrug.MedicationDrugGet;
import com.selsadex.mw.fhir3.request.medicationdrug.MedicationDrugGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxMedicationDrug;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

/**
 * HTTP Method on MedicationDrugResource
 *
 */
public class MedicationDrugResource extends BaseResource {

	private static final String PATH = "/MedicationDrugs*";
	
	
	@Override
        protected String getPath(){
    		return PATH;
        }
        
	@Override
	protected void get(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		MedicationDrugGet medicationDrugGet = new MedicationDrugGet();
		medicationDrugGet.run(requestObject, this::reply);
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		MedicationDrugGetAll medicationDrugGetAll = new MedicationDrugGetAll();
		medicationDrugGetAll.run(requestObject, this::reply);
	}

	/**
	 * post, action, delete, put and patch all reject the request through invalidMethod.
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
	
	public static void generateMedicationDrugPojo(PxMedicationDrug pxMedicationDrug, Medication medication) throws DataFormatException {
		
		String medicationId = medication.getIdElement().getIdPart();
		pxMedicationDrug.setMedicationId(medicationId);
		
		// The display of the first coding is kept as the description and is also copied into
		// either the brand field or the generic field below.
		String brandGenName = medication.getCode().getCodingFirstRep().getDisplay();
		pxMedicationDrug.setDrugDescription(brandGenName);
		
		// Boolean.TRUE.equals treats an absent isBrand value as false, so such a drug lands in
		// brandGen.
		boolean isBrand = Boolean.TRUE.equals(medication.getIsBrandElement().getValue());

		if(isBrand){
			pxMedicationDrug.setBrandName(brandGenName);
		} else {
			pxMedicationDrug.setBrandGen(brandGenName);
		}
		
		String code = medication.getCode().getCodingFirstRep().getCode();
		pxMedicationDrug.setCode(code);
		
		String form = medication.getProduct().getForm().getCodingFirstRep().getDisplay();
		pxMedicationDrug.setForm(form);
				
		// Strength joins the numerator and denominator values with a slash, so 500 over 5 gives
		// "500/5". The unit lines below build a value such as "mg/mL" the same way from the two
		// codes.
		String strengthValue = medication.getProduct().getIngredientFirstRep().getAmount().getNumerator().getValueElement().getValueAsString();
		strengthValue = strengthValue + "/" + medication.getProduct().getIngredientFirstRep().getAmount().getDenominator().getValueElement().getValueAsString();
		pxMedicationDrug.setStrengthValue(strengthValue);
		
		String strengthUnit = medication.getProduct().getIngredientFirstRep().getAmount().getNumerator().getCode();
		strengthUnit = strengthUnit + "/" + medication.getProduct().getIngredientFirstRep().getAmount().getDenominator().getCode();
		pxMedicationDrug.setStrengthUnit(strengthUnit);
			
		// Dispense quantity is the amount of the first package content followed by its unit, so 30
		// and "tablets" give "30 tablets".
		String dispenseQuantity = medication.getPackage().getContentFirstRep().getAmount().getValueElement().getValueAsString();
		dispenseQuantity = dispenseQuantity + " " + medication.getPackage().getContentFirstRep().getAmount().getUnit();
		pxMedicationDrug.setDispenseQuantity(dispenseQuantity);
		
		// The expiry date and the lot number both come from the first batch only, and the lot is
		// stored as sequenceNumber.
		String expiredOn = medication.getProduct().getBatchFirstRep().getExpirationDateElement().getValueAsString();
		pxMedicationDrug.setExpiredOn(expiredOn);
		
		String sequenceNumber = medication.getProduct().getBatchFirstRep().getLotNumber();
		pxMedicationDrug.setSequenceNumber(sequenceNumber);
		
	}

}
