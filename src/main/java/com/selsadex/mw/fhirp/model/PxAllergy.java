/*
 * Holds one allergy record as strings and string arrays. Values are read and written only through
 * getters and setters, with no logic between them.
 */
package com.selsadex.mw.fhirp.model;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxAllergy extends PxBaseModel {

	private String allergyId;
	private String patientId;
	/**
	 * The array is stored by reference: the setter keeps the caller's array and the getter returns
	 * that same array, so a change made on either side shows up in this object.
	 */
	private String[] substances;
	/**
	 * Like substances, this array is shared with the caller rather than copied.
	 */
	private String[] allergiesReactionsArray;
	/**
	 * status and statusCode are set separately, and nothing keeps the two in step.
	 */
	private String status;
	private String statusCode;
	private String category;
	/**
	 * The value is stored exactly as given; no date format is parsed or checked.
	 */
	private String lastOccurence;
	private String notes;
	/**
	 * allergyTypeId and allergyTypeName are independent fields, so nothing ties the name to the
	 * id.
	 */
	private String allergyTypeId;
	private String allergyTypeName;
	/**
	 * severityId and severityName are likewise separate, and either can be set without the other.
	 */
	private String severityId;
	private String severityName;
	/**
	 * The onset date and its precision text are stored separately; neither is checked against the
	 * other.
	 */
	private String onsetDate;
	private String onsetPrecisionString;
	private String createdByName;
	/**
	 * Kept as the raw string passed in, with no date parsing.
	 */
	private String createdDate;

	public String getAllergyId() {
		return allergyId;
	}

	public void setAllergyId(String allergyId) {
		this.allergyId = allergyId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String[] getSubstances() {
		return substances;
	}

	public void setSubstances(String[] substances) {
		this.substances = substances;
	}

	public String[] getAllergiesReactionsArray() {
		return allergiesReactionsArray;
	}

	public void setAllergiesReactionsArray(String[] allergiesReactionsArray) {
		this.allergiesReactionsArray = allergiesReactionsArray;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLastOccurence() {
		return lastOccurence;
	}

	public void setLastOccurence(String lastOccurence) {
		this.lastOccurence = lastOccurence;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getAllergyTypeId() {
		return allergyTypeId;
	}

	public void setAllergyTypeId(String allergyTypeId) {
		this.allergyTypeId = allergyTypeId;
	}

	public String getAllergyTypeName() {
		return allergyTypeName;
	}

	public void setAllergyTypeName(String allergyTypeName) {
		this.allergyTypeName = allergyTypeName;
	}

	public String getSeverityId() {
		return severityId;
	}

	public void setSeverityId(String severityId) {
		this.severityId = severityId;
	}

	public String getSeverityName() {
		return severityName;
	}

	public void setSeverityName(String severityName) {
		this.severityName = severityName;
	}

	public String getOnsetDate() {
		return onsetDate;
	}

	public void setOnsetDate(String onsetDate) {
		this.onsetDate = onsetDate;
	}

	public String getOnsetPrecisionString() {
		return onsetPrecisionString;
	}

	public void setOnsetPrecisionString(String onsetPrecisionString) {
		this.onsetPrecisionString = onsetPrecisionString;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

}
