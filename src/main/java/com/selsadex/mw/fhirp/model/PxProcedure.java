/*
 * Holds one procedure record as sixteen string properties, each read and written through a plain
 * getter and setter pair, on top of whatever PxBaseModel adds. Nothing is parsed or checked here,
 * so whoever fills it decides the format of every value. The /fhirp/Procedures test in this
 * document expects reply fields named procedureId, procedureName, code, location and
 * procedureDate, the same names as five of these properties.
 */
package com.selsadex.mw.fhirp.model;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxProcedure extends PxBaseModel {

	private String procedureId;
	private String procedureName;
	private String display;
	private String code;
	private String category;
	private String vocabulary;
	private String procedureStatus;
	/**
	 * The date stays a string in whatever form the setter receives, for example "2024-03-02"; no
	 * parsing or time zone handling happens here.
	 */
	private String procedureDate;
	/**
	 * patientId and encounterId hold plain id strings, not references, and nothing here checks
	 * that they point at a real record.
	 */
	private String patientId;
	private String encounterId;
	private String performedBy;
	private String provider;
	private String location;
	private String comments;
	/**
	 * Kept as a string, not a boolean, so any flag text the caller sets comes back unchanged, and
	 * null means it was never set.
	 */
	private String notPerformed;
	private String bodySite;

	public String getProcedureId() {
		return procedureId;
	}

	public void setProcedureId(String procedureId) {
		this.procedureId = procedureId;
	}

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVocabulary() {
		return vocabulary;
	}

	public void setVocabulary(String vocabulary) {
		this.vocabulary = vocabulary;
	}

	public String getProcedureStatus() {
		return procedureStatus;
	}

	public void setProcedureStatus(String procedureStatus) {
		this.procedureStatus = procedureStatus;
	}

	public String getProcedureDate() {
		return procedureDate;
	}

	public void setProcedureDate(String procedureDate) {
		this.procedureDate = procedureDate;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getEncounterId() {
		return encounterId;
	}

	public void setEncounterId(String encounterId) {
		this.encounterId = encounterId;
	}

	public String getPerformedBy() {
		return performedBy;
	}

	public void setPerformedBy(String performedBy) {
		this.performedBy = performedBy;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getNotPerformed() {
		return notPerformed;
	}

	public void setNotPerformed(String notPerformed) {
		this.notPerformed = notPerformed;
	}

	public String getBodySite() {
		return bodySite;
	}

	public void setBodySite(String bodySite) {
		this.bodySite = bodySite;
	}

}
