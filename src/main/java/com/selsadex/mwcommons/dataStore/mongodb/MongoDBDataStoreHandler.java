/*
 * Builds a non-shared Vert.x MongoDB client from the "mongodb_config" section of the application
 * config and exposes it through getClient. Construction throws CacheException when the section is
 * absent or no client results, so a constructed handler always holds a client.
 */
package com.selsadex.mwcommons.dataStore.mongodb;

import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.dataStore.DataStoreException;
import com.selsadex.mwcommons.dataStore.DataStoreHandler;
import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.mongo.MongoClient;

public class MongoDBDataStoreHandler implements DataStoreHandler<MongoClient>{
	
  private static final Logger LOGGER = LoggerFactory.getLogger(MongoDBDataStoreHandler.class);
  
  private MongoClient client = null;
  
  public MongoDBDataStoreHandler(Vertx vertx) throws CacheException {
    // The section is read from the sub-config chosen by Config.setEnabledConfig if that ran
    // earlier, otherwise from the full context config; a missing key yields null.
    JsonObject mongoConfig = Config.getConfig("mongodb_config");
    if(null != mongoConfig) {
      LOGGER.debug("Mongo Config - "+mongoConfig.toString());
      // createNonShared gives this handler its own connection pool, so each handler the factory
      // builds opens separate connections.
      this.client = MongoClient.createNonShared(vertx, mongoConfig);
      if(null != this.client) {
        
      }else {
        LOGGER.debug("Mongo Config - "+mongoConfig.toString());
        throw new CacheException("MongoDB Config is not available.");
      }
    }else {
      LOGGER.debug("MongoDB Config is not available.");
      throw new CacheException("MongoDB Config is not available.");
      
    }
  }

  @Override
  public MongoClient getClient() throws DataStoreException {
    if(null != this.client) {
      return this.client;
    }else {
      throw new DataStoreException("MongDB client is not available");
    }
  }

}
