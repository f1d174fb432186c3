/*
 * Wraps a Vert.x async SQL client for PostgreSQL or MySQL, chosen by the config's "asyncsql"
 * value. Unlike the MongoDB and Solr handlers, it takes its config as an argument instead of
 * reading it from Config. The constructor either stores a client or throws CacheException, so
 * getClient on a constructed handler returns the stored client.
 */
package com.selsadex.mwcommons.dataStore.asyncsql;

import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.dataStore.DataStoreException;
import com.selsadex.mwcommons.dataStore.DataStoreHandler;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.asyncsql.AsyncSQLClient;
import io.vertx.ext.asyncsql.MySQLClient;
import io.vertx.ext.asyncsql.PostgreSQLClient;

public class AsyncSQLDBDataStoreHandler implements DataStoreHandler<AsyncSQLClient> {

  private static final Logger LOGGER = LoggerFactory.getLogger(AsyncSQLDBDataStoreHandler.class);
  
  private AsyncSQLClient client = null;
  
  public AsyncSQLDBDataStoreHandler(JsonObject sqlConfig) throws CacheException {
    // Vertx.currentContext() is null off a Vert.x context thread, so this constructor must run
    // inside a verticle or event-loop callback, or it fails with a NullPointerException.
    Vertx vertx = Vertx.currentContext().owner();
    if (sqlConfig != null) {
      // The match is exact and case-sensitive, so "PostgreSQL" or a missing key falls to the
      // unsupported branch and throws.
      if ("postgresql".equals(sqlConfig.getString("asyncsql"))) {
        // The "database" value is the shared pool name, so handlers with the same database share
        // one PostgreSQL client.
        this.client = PostgreSQLClient.createShared(vertx, sqlConfig, sqlConfig.getString("database"));
        if(null != this.client) {
          
        }else {
          LOGGER.debug("PostgreSQL Client Creation Failed - {0}", sqlConfig);
          throw new CacheException("PostgreSQL Client Creation Failed");
        }
      }else if ("mysql".equals(sqlConfig.getString("asyncsql"))) {
        // As with PostgreSQL, MySQL clients are pooled under the "database" name, so handlers
        // naming the same database share one client.
        client = MySQLClient.createShared(vertx, sqlConfig, sqlConfig.getString("database"));
        if(null != this.client) {
          
        }else {
          LOGGER.debug("MySQL Client Creation Failed - {0}", sqlConfig);
          throw new CacheException("MySQL Client Creation Failed");
        }
      }else {
        LOGGER.debug("Not supported AsyncSQL !!");
        throw new CacheException("Not supported AsyncSQL !!");
      }  
      
    }else {
      LOGGER.debug("AsyncSQL Config is not available.");
      throw new CacheException("AsyncSQL Config is not available.");
      
    }
  }
  
  @Override
  public AsyncSQLClient getClient() throws DataStoreException {
    if(null != this.client) {
      return this.client;
    }else {
      throw new DataStoreException("AsyncSQL client is not available");
    }
  }
  
}
