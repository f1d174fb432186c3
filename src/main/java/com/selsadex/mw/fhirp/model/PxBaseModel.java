/*
 * Empty abstract base shared by the Px model classes that extend it.
 */
package com.selsadex.mw.fhirp.model;

public abstract class PxBaseModel {
	
}
