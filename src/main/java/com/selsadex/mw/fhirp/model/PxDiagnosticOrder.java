/*
 * Mutable holder of eleven String values that describe one diagnostic order. Each value has a
 * plain getter and setter that store and return it as given, with no parsing, defaults or checks.
 */
package com.selsadex.mw.fhirp.model;

/**
 * Unlike the other Px models here, this class does not extend PxBaseModel, so code typed on that
 * base cannot hold it.
 */
public class PxDiagnosticOrder {

	private String patientRadiologyId;
	private String radiologyName;
	private String code;
	private String prescribedByDoctorId;
	/**
	 * The date-time is held as text and no format is enforced, so writers and readers must agree
	 * on one.
	 */
	private String orderDateTime;
	/**
	 * Patient and encounter are linked only by id strings; this class does not check that either
	 * exists.
	 */
	private String patientId;
	private String encounterId;
	/**
	 * The status is free text rather than an enumerated type, so any string is accepted.
	 */
	private String statusValue;
	private String notes;
	private String orderPriority;
	/**
	 * Priority and reason are independent strings; neither is derived from the other or from the
	 * status.
	 */
	private String reasonForExam;
	


	public String getPatientRadiologyId() {
		return patientRadiologyId;
	}

	public void setPatientRadiologyId(String patientRadiologyId) {
		this.patientRadiologyId = patientRadiologyId;
	}

	public String getRadiologyName() {
		return radiologyName;
	}

	public void setRadiologyName(String radiologyName) {
		this.radiologyName = radiologyName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPrescribedByDoctorId() {
		return prescribedByDoctorId;
	}

	public void setPrescribedByDoctorId(String prescribedByDoctorId) {
		this.prescribedByDoctorId = prescribedByDoctorId;
	}

	public String getOrderDateTime() {
		return orderDateTime;
	}

	public void setOrderDateTime(String orderDateTime) {
		this.orderDateTime = orderDateTime;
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

	public String getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(String orderPriority) {
		this.orderPriority = orderPriority;
	}

	public String getReasonForExam() {
		return reasonForExam;
	}

	public void setReasonForExam(String reasonForExam) {
		this.reasonForExam = reasonForExam;
	}


}
