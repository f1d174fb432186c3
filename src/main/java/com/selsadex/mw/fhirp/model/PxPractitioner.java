/*
 * Holds one practitioner record as strings and lists of strings. Values are read and written only
 * through getters and setters, with no logic between them.
 */
package com.selsadex.mw.fhirp.model;

import java.util.List;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxPractitioner extends PxBaseModel {

	private String fname;
	private String mname;
	private String lname;
	/**
	 * roles, userRoleIds and specializationIds are stored by reference: each setter keeps the
	 * caller's list, so later changes on either side are shared.
	 */
	private List<String> roles;
	/**
	 * Nothing keeps userRoleIds in step with roles; their sizes and orders can differ.
	 */
	private List<String> userRoleIds;
	private List<String> specializationIds;
	/**
	 * userId is the only identifier field in this class.
	 */
	private String userId;
	/**
	 * genderId is an id string with no matching name field here.
	 */
	private String genderId;
	/**
	 * photoSize is a string, so no numeric value or unit is parsed from it.
	 */
	private String photoSize;
	private String degree;
	private String email;
	/**
	 * isActive is a String rather than a boolean, so any text is accepted and nothing converts it.
	 */
	private String isActive;
	/**
	 * The city, state, country and zipcode ids are separate strings, and nothing checks them
	 * against each other.
	 */
	private String cityId;
	private String stateId;
	private String countryId;
	private String zipcodeId;

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public List<String> getUserRoleIds() {
		return userRoleIds;
	}

	public void setUserRoleIds(List<String> userRoleIds) {
		this.userRoleIds = userRoleIds;
	}

	public List<String> getSpecializationIds() {
		return specializationIds;
	}

	public void setSpecializationIds(List<String> specializationIds) {
		this.specializationIds = specializationIds;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGenderId() {
		return genderId;
	}

	public void setGenderId(String genderId) {
		this.genderId = genderId;
	}

	public String getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(String photoSize) {
		this.photoSize = photoSize;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getZipcodeId() {
		return zipcodeId;
	}

	public void setZipcodeId(String zipcodeId) {
		this.zipcodeId = zipcodeId;
	}

}
