package com.selsadex.mw.fhirp.model;

import java.util.List;

/**
 * Plain holder for one observation record. Every value is kept as the String it was given. Nothing
 * here parses, trims or validates it, and any field stays null until set.
 */
public class PxObservation extends PxBaseModel{
	
	
	private  String formatString;
	private 	String contributorSystemString;
	private   String recordStatusString;
	private   String resultStatusString;
	private     String resourceString;
	private     String description;
	/**
	 * Unlike its neighbours, this field name starts with a capital letter. Its accessors are still
	 * getEventCodeId and setEventCodeId, so callers go through those names.
	 */
	private    String EventCodeId;
	private  String eventUnit;
	/**
	 * createdDate, endDate, adminDateTimeString and expirationDateTimeString are all unparsed
	 * Strings. Comparing them as text orders them correctly only if every writer uses the same
	 * format.
	 */
	private   String createdDate;
	/**
	 * endDate and endDateZone are separate fields. Nothing here combines them, so a reader of
	 * endDate alone gets no zone.
	 */
	private   String endDate; 
	private   String normalcyState;
	private   String eventValue; 
	private  String  signatureString;
	private   String reasonForExamString;
	/**
	 * Capitalised field name, exposed through getBody and setBody.
	 */
	private  String Body;
	private   String adminDateTimeString;	
	private  String manufacturer;
	private    String lot;
	private   String routeString;
	private  String adminSiteString;
    private  String expirationDateTimeString;
   private String entryMethodString;
   private String   fileName;
   private String endDateZone;
   /**
    * Capitalised field name, exposed through getReportType and setReportType.
    */
   private String ReportType;
   /**
    * Despite the name, this is a single String. Any list structure lives inside the text and is
    * not split here.
    */
   private String eventPrsnlActionsArr;
   private String successionTypeString;
   private String actionPrsnlFullName;
   private String verifiedByString;
   private String actionPrsnlId;
   private String performedByString;
   /**
    * The only collection field. It stays null until set and is never created here.
    */
   private List<String> performActionPrsnlId;
   private String dynamicLabelString;
   private String enteredByPersonId;
   /**
    * The leading underscore carries into the accessor names get_taskAssayValue and
    * set_taskAssayValue. The same goes for _shortString.
    */
   private String _taskAssayValue;
   private String _shortString;
   private String encounterId;
   private String patientId;
	public String getFormatString() {
		return formatString;
	}
	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}
	public String getContributorSystemString() {
		return contributorSystemString;
	}
	public void setContributorSystemString(String contributorSystemString) {
		this.contributorSystemString = contributorSystemString;
	}
	public String getRecordStatusString() {
		return recordStatusString;
	}
	public void setRecordStatusString(String recordStatusString) {
		this.recordStatusString = recordStatusString;
	}
	public String getResultStatusString() {
		return resultStatusString;
	}
	public void setResultStatusString(String resultStatusString) {
		this.resultStatusString = resultStatusString;
	}
	public String getResourceString() {
		return resourceString;
	}
	public void setResourceString(String resourceString) {
		this.resourceString = resourceString;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEventCodeId() {
		return EventCodeId;
	}
	public void setEventCodeId(String eventCodeId) {
		EventCodeId = eventCodeId;
	}
	public String getEventUnit() {
		return eventUnit;
	}
	public void setEventUnit(String eventUnit) {
		this.eventUnit = eventUnit;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	
	
	/**
	 * @return the endDate
	 */
	public String getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getNormalcyState() {
		return normalcyState;
	}
	public void setNormalcyState(String normalcyState) {
		this.normalcyState = normalcyState;
	}
	public String getEventValue() {
		return eventValue;
	}
	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}	
	
	/**
	 * @return the signatureString
	 */
	public String getSignatureString() {
		return signatureString;
	}
	/**
	 * @param signatureString the signatureString to set
	 */
	public void setSignatureString(String signatureString) {
		this.signatureString = signatureString;
	}
	/**
	 * @return the reasonForExamString
	 */
	public String getReasonForExamString() {
		return reasonForExamString;
	}
	/**
	 * @param reasonForExamString the reasonForExamString to set
	 */
	public void setReasonForExamString(String reasonForExamString) {
		this.reasonForExamString = reasonForExamString;
	}
	/**
	 * @return the body
	 */
	public String getBody() {
		return Body;
	}
	/**
	 * @param body the body to set
	 */
	public void setBody(String body) {
		Body = body;
	}
	/**
	 * @return the adminDateTimeString
	 */
	public String getAdminDateTimeString() {
		return adminDateTimeString;
	}
	/**
	 * @param adminDateTimeString the adminDateTimeString to set
	 */
	public void setAdminDateTimeString(String adminDateTimeString) {
		this.adminDateTimeString = adminDateTimeString;
	}
	
	/**
	 * @return the manufacturer
	 */
	public String getManufacturer() {
		return manufacturer;
	}
	/**
	 * @param manufacturer the manufacturer to set
	 */
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	/**
	 * @return the lot
	 */
	public String getLot() {
		return lot;
	}
	/**
	 * @param lot the lot to set
	 */
	public void setLot(String lot) {
		this.lot = lot;
	}
	/**
	 * @return the routeString
	 */
	public String getRouteString() {
		return routeString;
	}
	/**
	 * @param routeString the routeString to set
	 */
	public void setRouteString(String routeString) {
		this.routeString = routeString;
	}
	/**
	 * @return the adminSiteString
	 */
	public String getAdminSiteString() {
		return adminSiteString;
	}
	/**
	 * @param adminSiteString the adminSiteString to set
	 */
	public void setAdminSiteString(String adminSiteString) {
		this.adminSiteString = adminSiteString;
	}
	/**
	 * @return the expirationDateTimeString
	 */
	public String getExpirationDateTimeString() {
		return expirationDateTimeString;
	}
	/**
	 * @param expirationDateTimeString the expirationDateTimeString to set
	 */
	public void setExpirationDateTimeString(String expirationDateTimeString) {
		this.expirationDateTimeString = expirationDateTimeString;
	}
	/**
	 * @return the entryMethodString
	 */
	public String getEntryMethodString() {
		return entryMethodString;
	}
	/**
	 * @param entryMethodString the entryMethodString to set
	 */
	public void setEntryMethodString(String entryMethodString) {
		this.entryMethodString = entryMethodString;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @return the endDateZone
	 */
	public String getEndDateZone() {
		return endDateZone;
	}
	/**
	 * @param endDateZone the endDateZone to set
	 */
	public void setEndDateZone(String endDateZone) {
		this.endDateZone = endDateZone;
	}
	/**
	 * @return the reportType
	 */
	public String getReportType() {
		return ReportType;
	}
	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(String reportType) {
		ReportType = reportType;
	}
	/**
	 * @return the eventPrsnlActionsArr
	 */
	public String getEventPrsnlActionsArr() {
		return eventPrsnlActionsArr;
	}
	/**
	 * @param eventPrsnlActionsArr the eventPrsnlActionsArr to set
	 */
	public void setEventPrsnlActionsArr(String eventPrsnlActionsArr) {
		this.eventPrsnlActionsArr = eventPrsnlActionsArr;
	}
	/**
	 * @return the successionTypeString
	 */
	public String getSuccessionTypeString() {
		return successionTypeString;
	}
	/**
	 * @param successionTypeString the successionTypeString to set
	 */
	public void setSuccessionTypeString(String successionTypeString) {
		this.successionTypeString = successionTypeString;
	}
	/**
	 * @return the actionPrsnlFullName
	 */
	public String getActionPrsnlFullName() {
		return actionPrsnlFullName;
	}
	/**
	 * @param actionPrsnlFullName the actionPrsnlFullName to set
	 */
	public void setActionPrsnlFullName(String actionPrsnlFullName) {
		this.actionPrsnlFullName = actionPrsnlFullName;
	}
	/**
	 * @return the verifiedByString
	 */
	public String getVerifiedByString() {
		return verifiedByString;
	}
	/**
	 * @param verifiedByString the verifiedByString to set
	 */
	public void setVerifiedByString(String verifiedByString) {
		this.verifiedByString = verifiedByString;
	}
	/**
	 * @return the actionPrsnlId
	 */
	public String getActionPrsnlId() {
		return actionPrsnlId;
	}
	/**
	 * @param actionPrsnlId the actionPrsnlId to set
	 */
	public void setActionPrsnlId(String actionPrsnlId) {
		this.actionPrsnlId = actionPrsnlId;
	}
	/**
	 * @return the performedByString
	 */
	public String getPerformedByString() {
		return performedByString;
	}
	/**
	 * @param performedByString the performedByString to set
	 */
	public void setPerformedByString(String performedByString) {
		this.performedByString = performedByString;
	}
	/**
	 * @return the performActionPrsnlId
	 */
	public List<String> getPerformActionPrsnlId() {
		// Returns the stored list itself, so changes made by the caller show up in this object.
		return performActionPrsnlId;
	}
	/**
	 * @param performActionPrsnlId the performActionPrsnlId to set
	 */
	public void setPerformActionPrsnlId(List<String> performActionPrsnlId) {
		// Keeps the caller's list reference as given.
		this.performActionPrsnlId = performActionPrsnlId;
	}
	public String getDynamicLabelString() {
		return dynamicLabelString;
	}
	public void setDynamicLabelString(String dynamicLabelString) {
		this.dynamicLabelString = dynamicLabelString;
	}
	public String getEnteredByPersonId() {
		return enteredByPersonId;
	}
	public void setEnteredByPersonId(String enteredByPersonId) {
		this.enteredByPersonId = enteredByPersonId;
	}
	/**
	 * @return the _taskAssayValue
	 */
	public String get_taskAssayValue() {
		return _taskAssayValue;
	}
	/**
	 * @param _taskAssayValue the _taskAssayValue to set
	 */
	public void set_taskAssayValue(String _taskAssayValue) {
		this._taskAssayValue = _taskAssayValue;
	}
	/**
	 * @return the _shortString
	 */
	public String get_shortString() {
		return _shortString;
	}
	/**
	 * @param _shortString the _shortString to set
	 */
	public void set_shortString(String _shortString) {
		this._shortString = _shortString;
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
	
	

}
