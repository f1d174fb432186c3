/*
 * Exposes read-only location endpoints and maps a HAPI FHIR DSTU2 Location into the flat
 * PxLocation model. Each GET wraps the request in a RequestObject and passes it, with the
 * inherited reply callback, to a new handler. The list GET reads configuration to choose between a
 * dummy handler and the real one. Other HTTP methods go to invalidMethod. generateLocationPojo
 * fills a PxLocation the caller supplies, scanning the telecom list once for each kind of contact.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.resource.Location;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.location.LocationGet;
import com.selsadex.mw.fhir3.request.location.LocationGetAll;
import com.selsadex.mw.fhir3.request.location.LocationGetAllDummy;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxLocation;
import com.selsadex.mw.fhirp.resource.BaseResource;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.http.HttpServerRequest;

/**
 * HTTP Method on LocationResource
 *
 */
public class LocationResource extends BaseResource {

	private static final String PATH = "/Locations*";
	
	
	@Override
        protected String getPath(){
    		return PATH;
        }
        
	@Override
	protected void get(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		LocationGet locationGet = new LocationGet();
		locationGet.run(requestObject, this::reply);
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		// The isDummy flag defaults to true, so the dummy handler answers unless the configuration
		// sets the flag to false.
		if(StaticVariable.FHIR_CONFIG.getBoolean("isDummy",true)){
			LocationGetAllDummy locationGetAllDummy = new LocationGetAllDummy();
			locationGetAllDummy.run(requestObject, this::reply);
		} else {
			LocationGetAll locationGetAll = new LocationGetAll();
			locationGetAll.run(requestObject, this::reply);
		}
	}

	/**
	 * Read-only: post, action, delete, put and patch all fall through to invalidMethod.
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
	
	
	public static void generateLocationPojo(PxLocation pxLocation, Location location) throws DataFormatException {
		
		String locationId = location.getIdElement().getIdPart();
		pxLocation.setLocationId(locationId);
		
		String locationName = location.getName();
		pxLocation.setLocationName(locationName);
		
		
		// first phone entry becomes the primary number, the second the secondary one
		location.getTelecom().stream()
		.filter(predicate -> "phone".equalsIgnoreCase(predicate.getSystem()))
		.forEach(contact -> {
			
			// The branch reads the numbers already on the pojo, so a third or later phone entry is
			// dropped. If the pojo already holds a primary number, the first phone goes into the
			// secondary slot.
			if(Utils.isEmpty(pxLocation.getPrimaryNumber())){
				pxLocation.setPrimaryNumber(contact.getValue());
			} else if(Utils.isEmpty(pxLocation.getSecondaryNumber())){
				pxLocation.setSecondaryNumber(contact.getValue());
			}

		});

		// Fax and email each take only the first telecom whose system matches without regard to
		// case, so systems "FAX" and "fax" both count.
		location.getTelecom().stream()
		.filter(predicate -> "fax".equalsIgnoreCase(predicate.getSystem()))
		.findFirst()
		.ifPresent(contact -> {
			pxLocation.setFaxNumber(contact.getValue());
		});

		
		location.getTelecom().stream()
		.filter(predicate -> "email".equalsIgnoreCase(predicate.getSystem()))
		.findFirst()
		.ifPresent(contact -> {
			pxLocation.setLocationEmail(contact.getValue());
		});
		
		// Area holds only the first line of the address; later lines are not copied.
		String area = location.getAddress().getLineFirstRep().getValueAsString();
		pxLocation.setArea(area);
		
		String city = location.getAddress().getCity();
		pxLocation.setCity(city);
		
		String state = location.getAddress().getState();
		pxLocation.setState(state);
		
		String country = location.getAddress().getCountry();
		pxLocation.setCountry(country);
		
		String zipcode = location.getAddress().getPostalCode();
		pxLocation.setZipcode(zipcode);
		
		// Physical type and type keep only the display of their first coding, and the physical
		// type is stored as the location type code.
		String physicalType = location.getPhysicalType().getCodingFirstRep().getDisplay();
		pxLocation.setLocationTypeCode(physicalType);
		
		String type = location.getType().getCodingFirstRep().getDisplay();
		pxLocation.setType(type);
		
		String status = location.getStatus();
		pxLocation.setStatus(status);
				
		String description = location.getDescription();
		pxLocation.setDescription(description);
			
		
	}

}
