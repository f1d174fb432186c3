/*
 * Mutable data holder for one medication order, extending PxBaseModel. Every value is a String
 * except patientMedicationDosages, which is a String array. Each value has a plain getter and
 * setter that store and return it unchanged, with no parsing, defaults or checks. Fields start
 * null, and no setter updates any other field, so the caller must set related values, such as an
 * id and its display text, together.
 */
package com.selsadex.mw.fhirp.model;

public class PxMedicationOrder extends PxBaseModel {

	/**
	 * Order identifier. followUpPatientMedicationId and referenceId hold other ids in the same
	 * string form, and nothing links them here.
	 */
	private String patientMedicationId;
	private String patientId;
	private String encounterId;
	/**
	 * Start and end dates are text, and nothing checks that the end follows the start.
	 */
	private String startDate;
	private String endDate;
	/**
	 * statusId and isActive are separate strings, so they can disagree; neither is mapped to a
	 * boolean or enum here.
	 */
	private String statusId;
	private String isActive;
	/**
	 * prescribedBy and prescribedByDoctorId are kept apart, and neither is derived from the other.
	 */
	private String prescribedBy;
	private String prescribedByDoctorId;
	/**
	 * notes and comments are two independent free-text fields.
	 */
	private String notes;
	private String comments;
	private String drugId;
	/**
	 * The route id has no text partner in this class.
	 */
	private String routeId;
	/**
	 * Each id here pairs with the text field after it, such as frequencyId with
	 * medicationFrequency; setting one leaves its partner as it was.
	 */
	private String frequencyId;
	private String medicationFrequency;
	private String durationId;
	private String medicationDuration;
	private String remarkId;
	private String medicationRemark;
	/**
	 * Free-text directions, stored apart from the structured dose and frequency fields.
	 */
	private String directions;
	/**
	 * The dose-related strings that follow (doseId with medicationDose, dosageId with dosage, and
	 * dosageDose) are independent, and nothing keeps them consistent.
	 */
	private String doseId;
	private String medicationDose;
	private String dosageId;
	private String dosage;
	private String dosageDose;
	/**
	 * The array is stored and returned by reference, so changes to its elements by any holder are
	 * seen by all; it is null until set, and its length is not fixed.
	 */
	private String[] patientMedicationDosages;
	private String doseUnitId;
	/**
	 * quantityUnitId and quantityUnit form another id and text pair, with no link kept between
	 * them.
	 */
	private String quantityUnitId;
	private String quantityUnit;
	/**
	 * Flags such as isSubstitute, isFromDischarge and isERX are strings rather than booleans, so
	 * callers must agree on the accepted values.
	 */
	private String isSubstitute;
	private String referenceId;
	/**
	 * The refill count is text, and no numeric parsing or range check happens here.
	 */
	private String refillNumber;
	private String followUpPatientMedicationId;
	/**
	 * Reminders are held as one string rather than a collection.
	 */
	private String medicationReminders;
	private String actionId;
	private String isFromDischarge;
	/**
	 * Tapering type and action ids are opaque strings that this class gives no meaning.
	 */
	private String taperingTypeId;
	/**
	 * This is a stored string and performs no lookup; its getter returns only what was set.
	 */
	private String returnDrugIdIfExist;
	/**
	 * The last administration date is unparsed text, like the other dates.
	 */
	private String lastAdminDate;
	private String refillType;
	/**
	 * These two status strings are kept independent of statusId above.
	 */
	private String formularyStatus;
	private String marketStatus;
	private String isERX;
	/**
	 * The pharmacy fields describe one pharmacy as flat strings; contacts and service levels are
	 * single strings, not lists.
	 */
	private String pharmacyId;
	private String pharmacyName;
	private String addressLine1;
	private String pharmacyContacts;
	private String pharmacyServiceLevels;
	
	
	public String getPatientMedicationId() {
		return patientMedicationId;
	}
	public void setPatientMedicationId(String patientMedicationId) {
		this.patientMedicationId = patientMedicationId;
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
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	public String getIsActive() {
		return isActive;
	}
	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}
	public String getPrescribedBy() {
		return prescribedBy;
	}
	public void setPrescribedBy(String prescribedBy) {
		this.prescribedBy = prescribedBy;
	}
	public String getPrescribedByDoctorId() {
		return prescribedByDoctorId;
	}
	public void setPrescribedByDoctorId(String prescribedByDoctorId) {
		this.prescribedByDoctorId = prescribedByDoctorId;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getDrugId() {
		return drugId;
	}
	public void setDrugId(String drugId) {
		this.drugId = drugId;
	}
	public String getRouteId() {
		return routeId;
	}
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	public String getFrequencyId() {
		return frequencyId;
	}
	public void setFrequencyId(String frequencyId) {
		this.frequencyId = frequencyId;
	}
	public String getMedicationFrequency() {
		return medicationFrequency;
	}
	public void setMedicationFrequency(String medicationFrequency) {
		this.medicationFrequency = medicationFrequency;
	}
	public String getDurationId() {
		return durationId;
	}
	public void setDurationId(String durationId) {
		this.durationId = durationId;
	}
	public String getMedicationDuration() {
		return medicationDuration;
	}
	public void setMedicationDuration(String medicationDuration) {
		this.medicationDuration = medicationDuration;
	}
	public String getRemarkId() {
		return remarkId;
	}
	public void setRemarkId(String remarkId) {
		this.remarkId = remarkId;
	}
	public String getMedicationRemark() {
		return medicationRemark;
	}
	public void setMedicationRemark(String medicationRemark) {
		this.medicationRemark = medicationRemark;
	}
	public String getDirections() {
		return directions;
	}
	public void setDirections(String directions) {
		this.directions = directions;
	}
	public String getDoseId() {
		return doseId;
	}
	public void setDoseId(String doseId) {
		this.doseId = doseId;
	}
	public String getMedicationDose() {
		return medicationDose;
	}
	public void setMedicationDose(String medicationDose) {
		this.medicationDose = medicationDose;
	}
	public String getDosageId() {
		return dosageId;
	}
	public void setDosageId(String dosageId) {
		this.dosageId = dosageId;
	}
	public String getDosage() {
		return dosage;
	}
	public void setDosage(String dosage) {
		this.dosage = dosage;
	}
	public String getDosageDose() {
		return dosageDose;
	}
	public void setDosageDose(String dosageDose) {
		this.dosageDose = dosageDose;
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getPatientMedicationDosages() {
		return patientMedicationDosages;
	}
	/**
	 * Keeps the caller's array, so later changes the caller makes to it show here.
	 */
	public void setPatientMedicationDosages(String[] patientMedicationDosages) {
		this.patientMedicationDosages = patientMedicationDosages;
	}
	public String getDoseUnitId() {
		return doseUnitId;
	}
	public void setDoseUnitId(String doseUnitId) {
		this.doseUnitId = doseUnitId;
	}
	public String getQuantityUnitId() {
		return quantityUnitId;
	}
	public void setQuantityUnitId(String quantityUnitId) {
		this.quantityUnitId = quantityUnitId;
	}
	public String getQuantityUnit() {
		return quantityUnit;
	}
	public void setQuantityUnit(String quantityUnit) {
		this.quantityUnit = quantityUnit;
	}
	public String getIsSubstitute() {
		return isSubstitute;
	}
	public void setIsSubstitute(String isSubstitute) {
		this.isSubstitute = isSubstitute;
	}
	public String getReferenceId() {
		return referenceId;
	}
	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}
	public String getRefillNumber() {
		return refillNumber;
	}
	public void setRefillNumber(String refillNumber) {
		this.refillNumber = refillNumber;
	}
	public String getFollowUpPatientMedicationId() {
		return followUpPatientMedicationId;
	}
	public void setFollowUpPatientMedicationId(String followUpPatientMedicationId) {
		this.followUpPatientMedicationId = followUpPatientMedicationId;
	}
	public String getMedicationReminders() {
		return medicationReminders;
	}
	public void setMedicationReminders(String medicationReminders) {
		this.medicationReminders = medicationReminders;
	}
	public String getActionId() {
		return actionId;
	}
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
	public String getIsFromDischarge() {
		return isFromDischarge;
	}
	public void setIsFromDischarge(String isFromDischarge) {
		this.isFromDischarge = isFromDischarge;
	}
	public String getTaperingTypeId() {
		return taperingTypeId;
	}
	public void setTaperingTypeId(String taperingTypeId) {
		this.taperingTypeId = taperingTypeId;
	}
	public String getReturnDrugIdIfExist() {
		return returnDrugIdIfExist;
	}
	public void setReturnDrugIdIfExist(String returnDrugIdIfExist) {
		this.returnDrugIdIfExist = returnDrugIdIfExist;
	}
	public String getLastAdminDate() {
		return lastAdminDate;
	}
	public void setLastAdminDate(String lastAdminDate) {
		this.lastAdminDate = lastAdminDate;
	}
	public String getRefillType() {
		return refillType;
	}
	public void setRefillType(String refillType) {
		this.refillType = refillType;
	}
	public String getFormularyStatus() {
		return formularyStatus;
	}
	public void setFormularyStatus(String formularyStatus) {
		this.formularyStatus = formularyStatus;
	}
	public String getMarketStatus() {
		return marketStatus;
	}
	public void setMarketStatus(String marketStatus) {
		this.marketStatus = marketStatus;
	}
	public String getIsERX() {
		return isERX;
	}
	public void setIsERX(String isERX) {
		this.isERX = isERX;
	}
	public String getPharmacyId() {
		return pharmacyId;
	}
	public void setPharmacyId(String pharmacyId) {
		this.pharmacyId = pharmacyId;
	}
	public String getPharmacyName() {
		return pharmacyName;
	}
	public void setPharmacyName(String pharmacyName) {
		this.pharmacyName = pharmacyName;
	}
	public String getAddressLine1() {
		return addressLine1;
	}
	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}
	public String getPharmacyContacts() {
		return pharmacyContacts;
	}
	public void setPharmacyContacts(String pharmacyContacts) {
		this.pharmacyContacts = pharmacyContacts;
	}
	public String getPharmacyServiceLevels() {
		return pharmacyServiceLevels;
	}
	public void setPharmacyServiceLevels(String pharmacyServiceLevels) {
		this.pharmacyServiceLevels = pharmacyServiceLevels;
	}

}
