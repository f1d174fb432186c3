/*
 * Contract for handlers that expose one typed data store client, plus the supported store kinds.
 */
package com.selsadex.mwcommons.dataStore;

public interface DataStoreHandler<T> {
	
  public enum DataStoreType{
    MONGODB, SOLR
  }
  
  public T getClient() throws DataStoreException; 
  
}
