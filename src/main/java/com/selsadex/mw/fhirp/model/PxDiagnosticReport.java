/*
 * Holds one diagnostic report record as strings plus a list of strings. Values are read and
 * written only through getters and setters, with no logic between them.
 */
package com.selsadex.mw.fhirp.model;

import java.util.List;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxDiagnosticReport extends PxBaseModel {

	/**
	 * eventId and eventCode are separate fields; nothing derives one from the other.
	 */
	private String eventId;
	private String eventCode;
	private String display;
	private String reportType;
	/**
	 * The status text is free-form and is not checked against any code list.
	 */
	private String resultStatusString;
	private String encounterId;
	private String patientId;
	/**
	 * Stored as given; no date format is parsed or checked.
	 */
	private String endDate;
	/**
	 * performerId and performedBy are set separately, so nothing makes the name match the id.
	 */
	private String performerId;
	private String performedBy;
	private String conclusion;
	/**
	 * Only the handle string is kept here; this class never fetches or holds any body content.
	 */
	private String remoteBodyHandle;
	private String imageComment;
	/**
	 * The list is stored by reference: the setter keeps the caller's list and the getter returns
	 * it, so adding to it on either side changes this object.
	 */
	private List<String> observations;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getResultStatusString() {
		return resultStatusString;
	}

	public void setResultStatusString(String resultStatusString) {
		this.resultStatusString = resultStatusString;
	}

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

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPerformerId() {
		return performerId;
	}

	public void setPerformerId(String performerId) {
		this.performerId = performerId;
	}

	public String getPerformedBy() {
		return performedBy;
	}

	public void setPerformedBy(String performedBy) {
		this.performedBy = performedBy;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public String getRemoteBodyHandle() {
		return remoteBodyHandle;
	}

	public void setRemoteBodyHandle(String remoteBodyHandle) {
		this.remoteBodyHandle = remoteBodyHandle;
	}

	public String getImageComment() {
		return imageComment;
	}

	public void setImageComment(String imageComment) {
		this.imageComment = imageComment;
	}

	public List<String> getObservations() {
		return observations;
	}

	public void setObservations(List<String> observations) {
		this.observations = observations;
	}

}
