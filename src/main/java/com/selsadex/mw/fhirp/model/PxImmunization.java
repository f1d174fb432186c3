/*
 * Holds one immunization record as strings and one string array. Values are read and written only
 * through getters and setters, with no logic between them.
 */
package com.selsadex.mw.fhirp.model;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxImmunization extends PxBaseModel {

	private String immunizationId;
	/**
	 * patientId and subject are independent fields; nothing checks that they refer to the same
	 * record.
	 */
	private String patientId;
	private String subject;
	private String encounterId;
	/**
	 * performer and requester are plain strings, with no link to any other field here.
	 */
	private String performer;
	private String requester;
	private String locationId;
	private String vaccineCode;
	private String status;
	/**
	 * The dose is a single string, so any number and unit in it are never parsed or separated.
	 */
	private String doseQuantity;
	/**
	 * The array is stored by reference, so edits the caller makes after setting it show through
	 * the getter.
	 */
	private String[] notes;
	private String manufacturer;
	private String lot;
	/**
	 * routeString and adminSiteString are free text, not checked against any code list.
	 */
	private String routeString;
	private String adminSiteString;
	/**
	 * Both date-time fields are raw strings. Nothing parses them, and nothing checks that the
	 * expiration comes after administration.
	 */
	private String expirationDateTimeString;
	private String adminDateTimeString;

	public String getImmunizationId() {
		return immunizationId;
	}

	public void setImmunizationId(String immunizationId) {
		this.immunizationId = immunizationId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(String encounterId) {
		this.encounterId = encounterId;
	}

	public String getPerformer() {
		return performer;
	}

	public void setPerformer(String performer) {
		this.performer = performer;
	}

	public String getRequester() {
		return requester;
	}

	public void setRequester(String requester) {
		this.requester = requester;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getVaccineCode() {
		return vaccineCode;
	}

	public void setVaccineCode(String vaccineCode) {
		this.vaccineCode = vaccineCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDoseQuantity() {
		return doseQuantity;
	}

	public void setDoseQuantity(String doseQuantity) {
		this.doseQuantity = doseQuantity;
	}

	public String[] getNotes() {
		return notes;
	}

	public void setNotes(String[] notes) {
		this.notes = notes;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getRouteString() {
		return routeString;
	}

	public void setRouteString(String routeString) {
		this.routeString = routeString;
	}

	public String getAdminSiteString() {
		return adminSiteString;
	}

	public void setAdminSiteString(String adminSiteString) {
		this.adminSiteString = adminSiteString;
	}

	public String getExpirationDateTimeString() {
		return expirationDateTimeString;
	}

	public void setExpirationDateTimeString(String expirationDateTimeString) {
		this.expirationDateTimeString = expirationDateTimeString;
	}

	public String getAdminDateTimeString() {
		return adminDateTimeString;
	}

	public void setAdminDateTimeString(String adminDateTimeString) {
		this.adminDateTimeString = adminDateTimeString;
	}

}
