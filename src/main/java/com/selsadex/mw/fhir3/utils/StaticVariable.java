/*
 * Loads process-wide FHIR server settings once, when the class is initialized, from the
 * fhir_config section, along with a shared DSTU2 FHIR context.
 */
package com.selsadex.mw.fhir3.utils;

import ca.uhn.fhir.context.FhirContext;

import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.json.JsonObject;

public class StaticVariable {

	/** The FHIR context (DSTU2). */
	public static final FhirContext FHIR_CTX = FhirContext.forDstu2() ;
	

	public static final JsonObject FHIR_CONFIG = Config.getConfig("fhir_config");
	
	/**
	 * This lookup has no default, so a missing host key leaves this null.
	 */
	public static final String FHIR_HOST = FHIR_CONFIG.getString("host");
	
	public static final int FHIR_PORT = FHIR_CONFIG.getInteger("port", 8080);
	
	public static final boolean IS_SSL = FHIR_CONFIG.getBoolean("isSSL", false);
	
	public static final String FHIR_CONTEXT = FHIR_CONFIG.getString("context", "/baseDstu2");
	
	
}
