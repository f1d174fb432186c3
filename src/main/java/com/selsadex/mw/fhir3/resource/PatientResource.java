/*
 * Serves read-only patient requests under a wildcard path and converts a HAPI FHIR DSTU2 Patient
 * into the flat PxPatient model. The single-item and list GET handlers each wrap the Vert.x
 * request in a RequestObject and run a request class with reply as its callback. The list handler
 * picks a dummy or a real request class from configuration. POST, action, DELETE, PUT and PATCH
 * all go to invalidMethod. generatePatientPojo is static and keeps no state: it copies one group
 * of fields at a time from the Patient onto the caller's PxPatient.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.composite.AddressDt;
import ca.uhn.fhir.model.dstu2.composite.HumanNameDt;
import ca.uhn.fhir.model.dstu2.resource.Patient;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.patient.PatientGet;
import com.selsadex.mw.fhir3.request.patient.PatientGetAll;
import com.selsadex.mw.fhir3.request.patient.PatientGetAllDummy;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxPatient;
import com.selsadex.mw.fhirp.resource.BaseResource;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.http.HttpServerRequest;

import java.util.regex.Pattern;

public class PatientResource extends BaseResource {
	private final static String PATH = "/Patients*";

	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	protected void get(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		PatientGet patientGet = new PatientGet();
		patientGet.run(requestObject, this::reply);
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);

		// The default of true means the dummy handler runs whenever FHIR_CONFIG has no isDummy
		// key; only an explicit false selects PatientGetAll.
		if (StaticVariable.FHIR_CONFIG.getBoolean("isDummy", true)) {
			PatientGetAllDummy patientGetAllDummy = new PatientGetAllDummy();
			patientGetAllDummy.run(requestObject, this::reply);
		} else {
			PatientGetAll patientsByLocation = new PatientGetAll();
			patientsByLocation.run(requestObject, this::reply);
		}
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

	/**
	 * Fills pxPatient in place and returns nothing; the caller supplies and owns both objects.
	 */
	public static void generatePatientPojo(PxPatient pxPatient, Patient patient) throws DataFormatException {
		String patientId = patient.getIdElement().getIdPart();
		pxPatient.setPatientId(patientId);

		HumanNameDt humanName = patient.getNameFirstRep();
		// Only the first name entry is read: its full name string is stored as the nick name, and
		// the parts below are taken from that same entry.
		String nickName = humanName.getNameAsSingleString();
		pxPatient.setNickName(nickName);

		String prefix = humanName.getPrefixAsSingleString();
		pxPatient.setPrefix(prefix);

		String fName = humanName.getGivenFirstRep().getValueAsString();
		pxPatient.setFname(fName);

		String mName = null;
		if (Utils.isNotEmpty(humanName.getGivenAsSingleString())) {
			// Middle name is the joined given names with the first occurrence of the first given
			// name removed, quoted so that characters such as a dot match literally. For example,
			// given names John and Paul join to "John Paul" and leave " Paul", keeping the leading
			// space. A single given name leaves an empty string rather than null.
			mName = humanName.getGivenAsSingleString().replaceFirst(Pattern.quote(fName), "");
		}
		pxPatient.setMname(mName);

		String lName = humanName.getFamilyAsSingleString();
		pxPatient.setLname(lName);

		String suffix = humanName.getSuffixAsSingleString();
		pxPatient.setSuffix(suffix);

		String dob = patient.getBirthDateElement().getValueAsString();
		pxPatient.setDateOfBirth(dob);
		
		// Every identifier whose type carries an MR coding, compared without case, sets the MRN,
		// so when several match, the last one in the list wins.
		patient.getIdentifier().forEach(ids -> {
			ids.getType().getCoding().stream().filter(code -> "MR".equalsIgnoreCase(code.getCode())).findFirst()
					.ifPresent(consumer -> {
						pxPatient.setMrn(ids.getValue());
					});
		});

		String gender = patient.getGender();
		pxPatient.setGenderId(gender);
		// The same gender code is stored as both the id and the display string.
		pxPatient.setGenderString(gender);

		// Marital status takes the display text of the first coding, not its code.
		String maritalStatus = patient.getMaritalStatus().getCodingFirstRep().getDisplay();
		pxPatient.setMaritalStatus(maritalStatus);

		// Only the first communication flagged preferred is used; Boolean.TRUE.equals makes a null
		// flag count as not preferred.
		patient.getCommunication().stream().filter(prdicate -> Boolean.TRUE.equals(prdicate.getPreferred())).findFirst()
				.ifPresent(comm -> pxPatient.setPreferredLanguage(comm.getLanguage().getCodingFirstRep().getDisplay()));

		// Phone entries are routed by their use. A later entry with the same use overwrites an
		// earlier one, and uses other than mobile, home and work are dropped.
		patient.getTelecom().stream().filter(predicate -> "phone".equalsIgnoreCase(predicate.getSystem()))
				.forEach(contact -> {
					String use = contact.getUse();
					String value = contact.getValue();

					if ("mobile".equalsIgnoreCase(use)) {
						pxPatient.setCellPhoneNumber(value);
					} else if ("home".equalsIgnoreCase(use)) {
						pxPatient.setHomePhoneNumber(value);
					} else if ("work".equalsIgnoreCase(use)) {
						pxPatient.setWorkPhoneNumber(value);
					}
				});

		// Only the first email contact is kept.
		patient.getTelecom().stream().filter(predicate -> "email".equalsIgnoreCase(predicate.getSystem())).findFirst()
				.ifPresent(contact -> pxPatient.setEmail(contact.getValue()));

		// Prefer the home address, else the first one without a use, else an empty one
		AddressDt address = patient.getAddress().stream()
				.filter(addr -> "home".equalsIgnoreCase(addr.getUse()))
				.findFirst()
				.orElseGet(() -> patient.getAddress().stream()
						.filter(addr -> null == addr.getUse()).findFirst()
						.orElse(new AddressDt()));

		// When no address matched, the empty AddressDt fallback leaves street, area, city, state
		// and zip unset instead of failing.
		String street = address.getLineFirstRep().getValueAsString();
		pxPatient.setStreet(street);

		String area = address.getDistrict();
		pxPatient.setArea(area);

		String city = address.getCity();
		pxPatient.setCityName(city);
		
		String state = address.getState();
		pxPatient.setStateName(state);
		
		String zipcode = address.getPostalCode();
		pxPatient.setZipcodeName(zipcode);
	}
}
