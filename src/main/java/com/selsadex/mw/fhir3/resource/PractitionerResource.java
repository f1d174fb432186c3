/*
 * Handles practitioner reads under a wildcard path and converts a HAPI FHIR DSTU2 Practitioner
 * into the flat PxPractitioner model. GET and list GET build a RequestObject and run
 * PractitionerGet or PractitionerGetAll without any parameter check, replying through reply. Write
 * methods and action go to invalidMethod. The static converter is stateless and fills the caller's
 * PxPractitioner field group by field group.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.composite.AddressDt;
import ca.uhn.fhir.model.dstu2.composite.HumanNameDt;
import ca.uhn.fhir.model.dstu2.resource.Practitioner;

import com.selsadex.mw.fhir3.request.practitioner.PractitionerGet;
import com.selsadex.mw.fhir3.request.practitioner.PractitionerGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxPractitioner;
import com.selsadex.mw.fhirp.resource.BaseResource;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PractitionerResource extends BaseResource {
	private static final String PATH = "/Practitioners*";
	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	protected void get(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		PractitionerGet practitionerGet = new PractitionerGet();
		practitionerGet.run(requestObject, this::reply);
	}

	@Override
	protected void getAll(HttpServerRequest request) {
		RequestObject requestObject = new RequestObject(request);
		PractitionerGetAll practitionerGetAll = new PractitionerGetAll();
		practitionerGetAll.run(requestObject, this::reply);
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
	 * Unlike the patient conversion, this reads the single name element directly, then flattens
	 * roles, photo, qualification, activity flag, email and address onto pxPractitioner in place.
	 */
	public static void generatePractitionerPojo(PxPractitioner pxPractitioner, Practitioner practitioner) {
		HumanNameDt humanName = practitioner.getName();
		String fname = humanName.getGivenFirstRep().getValueAsString();
		pxPractitioner.setFname(fname);

		String mname = null;
		if (Utils.isNotEmpty(humanName.getGivenAsSingleString())) {
			// Middle name is the joined given names with the first occurrence of the first given
			// name removed literally, so a lone given name leaves an empty string.
			mname = humanName.getGivenAsSingleString().replaceFirst(Pattern.quote(fname), "");
		}
		pxPractitioner.setMname(mname);

		String lname = humanName.getFamilyAsSingleString();
		pxPractitioner.setLname(lname);

		// These three lists stay index-aligned: the loop adds exactly one entry to each list per
		// role, so element i of every list describes role i, and null values keep their slot.
		List<String> roles = new ArrayList<>();
		List<String> userRoleIds = new ArrayList<>();
		List<String> specializationIds = new ArrayList<>();

		List<Practitioner.PractitionerRole> practitionerRoles = practitioner.getPractitionerRole();
		practitionerRoles.forEach(role -> {
			String roleName = role.getRole().getCodingFirstRep().getDisplay();
			// The role id is the element id of the first coding, not its code value, and the
			// speciality id is likewise the first specialty's element id.
			String roleId = role.getRole().getCodingFirstRep().getElementSpecificId();
			String specialitiId = role.getSpecialtyFirstRep().getElementSpecificId();

			roles.add(roleName);
			userRoleIds.add(roleId);
			specializationIds.add(specialitiId);
		});
		pxPractitioner.setRoles(roles);
		pxPractitioner.setUserRoleIds(userRoleIds);
		pxPractitioner.setSpecializationIds(specializationIds);

		String userId = practitioner.getIdElement().getIdPart();
		pxPractitioner.setUserId(userId);

		// Gender, photo size and the active flag are each stored as their string form.
		String genderId = practitioner.getGenderElement().getValueAsString();
		pxPractitioner.setGenderId(genderId);

		String photoSize = practitioner.getPhotoFirstRep().getSizeElement().getValueAsString();
		pxPractitioner.setPhotoSize(photoSize);

		// Degree is the display text of the first qualification's first coding.
		String degree = practitioner.getQualificationFirstRep().getCode().getCodingFirstRep().getDisplay();
		pxPractitioner.setDegree(degree);

		// Only the first email contact is stored.
		practitioner.getTelecom().stream()
				.filter(tele -> "email".equalsIgnoreCase(tele.getSystem()))
				.findFirst()
				.ifPresent(telecom -> pxPractitioner.setEmail(telecom.getValue()));

		String isActive = practitioner.getActiveElement().getValueAsString();
		pxPractitioner.setIsActive(isActive);

		// Prefer the home address, else the first one without a use, else an empty one
		AddressDt address = practitioner.getAddress().stream()
				.filter(addr -> "home".equalsIgnoreCase(addr.getUse()))
				.findFirst()
				.orElseGet(() -> practitioner.getAddress().stream()
						.filter(addr -> null == addr.getUse()).findFirst()
						.orElse(new AddressDt()));

		// The address text values go into the id setters unchanged; with the empty fallback
		// address, all four stay unset.
		String city = address.getCity();
		String state = address.getState();
		String country = address.getCountry();
		String zipCode = address.getPostalCode();

		pxPractitioner.setCityId(city);
		pxPractitioner.setStateId(state);
		pxPractitioner.setCountryId(country);
		pxPractitioner.setZipcodeId(zipCode);
	}
}
