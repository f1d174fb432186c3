/*
 * Holds one condition record as strings and string arrays. Values are read and written only
 * through getters and setters, with no logic between them.
 */
package com.selsadex.mw.fhirp.model;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxCondition extends PxBaseModel {

	private String diagnosisId;
	private String patientId;
	private String encounterId;
	/**
	 * asserterId and diagnosedByFname are set separately, so nothing makes the name match the id.
	 */
	private String asserterId;
	private String diagnosedByFname;
	private String shortName;
	private String diagnosisStateName;
	private String diagnosisType;
	/**
	 * status and statusCode are independent fields, and nothing keeps them in step.
	 */
	private String status;
	private String statusCode;
	/**
	 * codes and codeTypeNames look like parallel arrays, but nothing here checks that their
	 * lengths match or that their indexes correspond.
	 */
	private String[] codes;
	/**
	 * This array is stored by reference, like codes, so the caller's later edits show through the
	 * getter.
	 */
	private String[] codeTypeNames;
	/**
	 * diagnosedOn, createdDate and resolvedDate are all stored as raw strings. No format is
	 * checked, and nothing checks their order.
	 */
	private String diagnosedOn;
	private String createdDate;
	private String resolvedDate;
	/**
	 * Severity is free text; no range or code list is enforced.
	 */
	private String severity;
	private String notes;
	/**
	 * notes, description and comment are three separate free-text fields; none is built from the
	 * others.
	 */
	private String description;
	private String conditionName;
	private String comment;
	/**
	 * commentDate is stored separately from comment, so either can be set without the other.
	 */
	private String commentDate;
	/**
	 * onsetAge is a string, so it is never read as a number and any unit text stays inside it.
	 */
	private String onsetAge;

	public String getDiagnosisId() {
		return diagnosisId;
	}

	public void setDiagnosisId(String diagnosisId) {
		this.diagnosisId = diagnosisId;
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

	public String getAsserterId() {
		return asserterId;
	}

	public void setAsserterId(String asserterId) {
		this.asserterId = asserterId;
	}

	public String getDiagnosedByFname() {
		return diagnosedByFname;
	}

	public void setDiagnosedByFname(String diagnosedByFname) {
		this.diagnosedByFname = diagnosedByFname;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDiagnosisStateName() {
		return diagnosisStateName;
	}

	public void setDiagnosisStateName(String diagnosisStateName) {
		this.diagnosisStateName = diagnosisStateName;
	}

	public String getDiagnosisType() {
		return diagnosisType;
	}

	public void setDiagnosisType(String diagnosisType) {
		this.diagnosisType = diagnosisType;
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

	public String[] getCodes() {
		return codes;
	}

	/**
	 * The setter keeps the caller's array itself rather than a copy.
	 */
	public void setCodes(String[] codes) {
		this.codes = codes;
	}

	public String[] getCodeTypeNames() {
		return codeTypeNames;
	}

	public void setCodeTypeNames(String[] codeTypeNames) {
		this.codeTypeNames = codeTypeNames;
	}

	public String getDiagnosedOn() {
		return diagnosedOn;
	}

	public void setDiagnosedOn(String diagnosedOn) {
		this.diagnosedOn = diagnosedOn;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getResolvedDate() {
		return resolvedDate;
	}

	public void setResolvedDate(String resolvedDate) {
		this.resolvedDate = resolvedDate;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public String getOnsetAge() {
		return onsetAge;
	}

	public void setOnsetAge(String onsetAge) {
		this.onsetAge = onsetAge;
	}

}
