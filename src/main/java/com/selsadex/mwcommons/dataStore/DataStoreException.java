/*
 * Checked exception raised when a data store handler cannot hand out its client.
 */
package com.selsadex.mwcommons.dataStore;

public final class DataStoreException extends Exception {

	private static final long serialVersionUID = -3554966931247106375L;

	public DataStoreException(){}
	
	public DataStoreException(String message){
		super(message);
	}

}
