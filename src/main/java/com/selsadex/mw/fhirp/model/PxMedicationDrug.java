/*
 * Holds one medication drug record as strings. Values are read and written only through getters
 * and setters, with no logic between them.
 */
package com.selsadex.mw.fhirp.model;

/**
 * A plain data holder with no validation. Every field is null until its setter is called.
 */
public class PxMedicationDrug extends PxBaseModel {

	private String medicationId;
	private String drugDescription;
	/**
	 * brandName and brandGen are separate strings, and neither is derived from the other.
	 */
	private String brandName;
	private String brandGen;
	private String code;
	private String form;
	/**
	 * strengthValue and strengthUnit are stored separately. The value stays text, so "2.5" is
	 * never parsed as a number.
	 */
	private String strengthValue;
	private String strengthUnit;
	/**
	 * The quantity is a string, so no arithmetic or range check applies to it.
	 */
	private String dispenseQuantity;
	/**
	 * Stored as given; no date format is parsed or checked.
	 */
	private String expiredOn;
	/**
	 * Being a string, this compares as text if ordered, so "10" sorts before "9".
	 */
	private String sequenceNumber;

	public String getMedicationId() {
		return medicationId;
	}

	public void setMedicationId(String medicationId) {
		this.medicationId = medicationId;
	}

	public String getDrugDescription() {
		return drugDescription;
	}

	public void setDrugDescription(String drugDescription) {
		this.drugDescription = drugDescription;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandGen() {
		return brandGen;
	}

	public void setBrandGen(String brandGen) {
		this.brandGen = brandGen;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getStrengthValue() {
		return strengthValue;
	}

	public void setStrengthValue(String strengthValue) {
		this.strengthValue = strengthValue;
	}

	public String getStrengthUnit() {
		return strengthUnit;
	}

	public void setStrengthUnit(String strengthUnit) {
		this.strengthUnit = strengthUnit;
	}

	public String getDispenseQuantity() {
		return dispenseQuantity;
	}

	public void setDispenseQuantity(String dispenseQuantity) {
		this.dispenseQuantity = dispenseQuantity;
	}

	public String getExpiredOn() {
		return expiredOn;
	}

	public void setExpiredOn(String expiredOn) {
		this.expiredOn = expiredOn;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
