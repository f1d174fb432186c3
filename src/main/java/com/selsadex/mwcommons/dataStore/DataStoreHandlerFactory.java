/*
 * Builds a data store handler from a store type, so callers get a MongoDB or Solr handler without
 * naming either class. Each call constructs a new handler. The handler constructor reads its own
 * config, so any CacheException it throws passes straight through to the caller.
 */
package com.selsadex.mwcommons.dataStore;

import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.dataStore.mongodb.MongoDBDataStoreHandler;
import com.selsadex.mwcommons.dataStore.solr.SolrDataStoreHandler;

import io.vertx.core.Vertx;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

public class DataStoreHandlerFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(DataStoreHandlerFactory.class.getName());

  /*
   * Creates a new handler for the given data store type, or returns null
   * when the type is null or unsupported.
   */
  public static DataStoreHandler getCacheHandler(Vertx vertx, DataStoreHandler.DataStoreType dataStoreType) throws CacheException {
    if (dataStoreType != null) {
      if (DataStoreHandler.DataStoreType.MONGODB == dataStoreType) {
        return new MongoDBDataStoreHandler(vertx);
      } else if (DataStoreHandler.DataStoreType.SOLR == dataStoreType) { 
        return new SolrDataStoreHandler(vertx);
      } else {
        return null;
      }
    } else {
      // A null type is only logged at debug level, so callers must check the returned handler for
      // null.
      LOGGER.debug("cacheType is null");
      return null;
    }
  }
  
}
