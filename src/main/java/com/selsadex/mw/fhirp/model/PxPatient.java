/*
 * Holds one patient record as strings. Values are read and written only through getters and
 * setters, with no logic between them.
 */
package com.selsadex.mw.fhirp.model;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxPatient extends PxBaseModel {

	private String patientId;
	/**
	 * nickName is separate from the name parts that follow and is never built from them.
	 */
	private String nickName;
	/**
	 * The name is kept as five separate parts; nothing joins them or requires any of them.
	 */
	private String prefix;
	private String fname;
	private String mname;
	private String lname;
	private String suffix;
	/**
	 * dateOfBirth is a raw string. No format is checked, and no age is derived from it.
	 */
	private String dateOfBirth;
	/**
	 * mrn is text, so any leading zeros in it are kept as given.
	 */
	private String mrn;
	/**
	 * genderId and genderString are set separately, so nothing makes the text match the id.
	 */
	private String genderId;
	private String genderString;
	private String maritalStatus;
	/**
	 * Stored as free text, not checked against any language code list.
	 */
	private String preferredLanguage;
	/**
	 * The three phone numbers are independent strings, and no format is enforced.
	 */
	private String cellPhoneNumber;
	private String homePhoneNumber;
	private String workPhoneNumber;
	/**
	 * The value is not checked for email syntax.
	 */
	private String email;
	/**
	 * The address is split into street, area, city, state and zipcode strings that are never
	 * combined here.
	 */
	private String street;
	private String area;
	private String cityName;
	private String stateName;
	/**
	 * As a string, a zipcode such as "01234" keeps its leading zero.
	 */
	private String zipcodeName;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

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

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getMrn() {
		return mrn;
	}

	public void setMrn(String mrn) {
		this.mrn = mrn;
	}

	public String getGenderId() {
		return genderId;
	}

	public void setGenderId(String genderId) {
		this.genderId = genderId;
	}

	public String getGenderString() {
		return genderString;
	}

	public void setGenderString(String genderString) {
		this.genderString = genderString;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public String getCellPhoneNumber() {
		return cellPhoneNumber;
	}

	public void setCellPhoneNumber(String cellPhoneNumber) {
		this.cellPhoneNumber = cellPhoneNumber;
	}

	public String getHomePhoneNumber() {
		return homePhoneNumber;
	}

	public void setHomePhoneNumber(String homePhoneNumber) {
		this.homePhoneNumber = homePhoneNumber;
	}

	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	public void setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getZipcodeName() {
		return zipcodeName;
	}

	public void setZipcodeName(String zipcodeName) {
		this.zipcodeName = zipcodeName;
	}

}
