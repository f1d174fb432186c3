package com.selsadex.mw.fhirp.model;

import java.util.List;

/**
 * Mutable data holder for one encounter, extending the empty PxBaseModel. Scalar values are
 * Strings and the four physician fields are lists of strings. Each field is read and written
 * through a plain getter and setter with no validation or conversion, and every field is null
 * until set.
 */
public class PxEncounter extends PxBaseModel {

	/**
	 * Identifier fields are opaque strings; nothing here ties patientId or locationId to another
	 * record.
	 */
	private String encounterId;
	private String patientId;
	private String chiefComplaint;
	private String locationId;
	/**
	 * Date-time values are kept as text, so any ordering or arithmetic on them needs parsing by
	 * the caller.
	 */
	private String previousEncounterDateTime;
	private String service;
	private String admitDateTime;
	private String dischargeDate;
	/**
	 * Stored independently of the admit and discharge dates; nothing recomputes it when they
	 * change.
	 */
	private String hospitalDays;
	/**
	 * The physician lists are stored by reference: a setter keeps the caller's list and a getter
	 * hands that same list back, so changes made on either side show through.
	 */
	private List<String> attendingPhysician;
	private List<String> admittingPhysician;
	private List<String> referringPhysician;
	private List<String> primaryCarePhysician;
	/**
	 * The type id is a string like the other ids, and no enumeration constrains its value.
	 */
	private String encounterTypeId;

	public String getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(String encounterId) {
		this.encounterId = encounterId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getChiefComplaint() {
		return chiefComplaint;
	}

	public void setChiefComplaint(String chiefComplaint) {
		this.chiefComplaint = chiefComplaint;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getPreviousEncounterDateTime() {
		return previousEncounterDateTime;
	}

	public void setPreviousEncounterDateTime(String previousEncounterDateTime) {
		this.previousEncounterDateTime = previousEncounterDateTime;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getAdmitDateTime() {
		return admitDateTime;
	}

	public void setAdmitDateTime(String admitDateTime) {
		this.admitDateTime = admitDateTime;
	}

	public String getDischargeDate() {
		return dischargeDate;
	}

	public void setDischargeDate(String dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	public String getHospitalDays() {
		return hospitalDays;
	}

	public void setHospitalDays(String hospitalDays) {
		this.hospitalDays = hospitalDays;
	}

	public List<String> getAttendingPhysician() {
		return attendingPhysician;
	}

	public void setAttendingPhysician(List<String> attendingPhysician) {
		this.attendingPhysician = attendingPhysician;
	}
	
	public List<String> getAdmittingPhysician() {
		return admittingPhysician;
	}

	public void setAdmittingPhysician(List<String> admittingPhysician) {
		this.admittingPhysician = admittingPhysician;
	}

	public List<String> getReferringPhysician() {
		return referringPhysician;
	}

	public void setReferringPhysician(List<String> referringPhysician) {
		this.referringPhysician = referringPhysician;
	}

	public List<String> getPrimaryCarePhysician() {
		return primaryCarePhysician;
	}

	public void setPrimaryCarePhysician(List<String> primaryCarePhysician) {
		this.primaryCarePhysician = primaryCarePhysician;
	}

	public String getEncounterTypeId() {
		return encounterTypeId;
	}

	public void setEncounterTypeId(String encounterTypeId) {
		this.encounterTypeId = encounterTypeId;
	}

}
