/*
 * Mutable data holder for one relative in a patient's family history, extending PxBaseModel.
 * Scalar values are Strings, and the relative's conditions are a list of PxCondition objects.
 */
package com.selsadex.mw.fhirp.model;

import java.util.List;

public class PxFamilyHistory extends PxBaseModel {

	private String familyMemberId;
	private String patientId;
	private String relationShip;
	private String relativeName;
	private String gender;
	/**
	 * Dates here are unparsed text.
	 */
	private String bornDate;
	/**
	 * This is a string rather than a boolean, so any text is accepted; deceasedDate and ageAtDeath
	 * are neither cleared nor checked against it.
	 */
	private String deceased;
	private String deceasedDate;
	private String ageAtDeath;
	
	/**
	 * Kept by reference: setConditions stores the given list and getConditions returns that same
	 * list, so callers share it. It is null until set.
	 */
	private List<PxCondition> conditions;

	public String getFamilyMemberId() {
		return familyMemberId;
	}

	public void setFamilyMemberId(String familyMemberId) {
		this.familyMemberId = familyMemberId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getRelationShip() {
		return relationShip;
	}

	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	}

	public String getRelativeName() {
		return relativeName;
	}

	public void setRelativeName(String relativeName) {
		this.relativeName = relativeName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBornDate() {
		return bornDate;
	}

	public void setBornDate(String bornDate) {
		this.bornDate = bornDate;
	}

	public String getDeceased() {
		return deceased;
	}

	public void setDeceased(String deceased) {
		this.deceased = deceased;
	}

	public String getDeceasedDate() {
		return deceasedDate;
	}

	public void setDeceasedDate(String deceasedDate) {
		this.deceasedDate = deceasedDate;
	}

	public String getAgeAtDeath() {
		return ageAtDeath;
	}

	public void setAgeAtDeath(String ageAtDeath) {
		this.ageAtDeath = ageAtDeath;
	}

	public List<PxCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<PxCondition> conditions) {
		this.conditions = conditions;
	}
	
}
