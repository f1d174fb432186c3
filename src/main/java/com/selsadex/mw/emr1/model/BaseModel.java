/*
 * Empty base class; Location extends it and adds no members.
 */
package com.selsadex.mw.emr1.model;

public class BaseModel {

}
