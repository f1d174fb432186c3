/*
 * Holds an XML request template for the ReadLocationsByType transaction, with $value$,
 * $patientCareOnly$ and $meaning$ placeholders to fill in.
 */
package com.selsadex.mw.emr1.model;

public class Location extends BaseModel{
    public static final String template = "<RequestMessage><TransactionName>ReadLocationsByType</TransactionName><Payload><Type><Value>$value$</Value></Type><PatientCareOnly>$patientCareOnly$</PatientCareOnly><DataStatus><Meaning>$meaning$</Meaning></DataStatus></Payload></RequestMessage>";
}
