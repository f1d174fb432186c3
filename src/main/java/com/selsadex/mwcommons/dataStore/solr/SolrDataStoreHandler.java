/*
 * Creates a Vert.x Solr client from the "solr_config" section of the application config, using the
 * library's JSON configurator, and exposes it through getClient. The constructor throws
 * CacheException when the section is missing or no client results. It logs both failures at error
 * level, unlike the debug logging of the other handlers.
 */
package com.selsadex.mwcommons.dataStore.solr;

import com.englishtown.vertx.solr.VertxSolrClient;
import com.englishtown.vertx.solr.impl.JsonConfigSolrConfigurator;
import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.dataStore.DataStoreException;
import com.selsadex.mwcommons.dataStore.DataStoreHandler;
import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

public class SolrDataStoreHandler implements DataStoreHandler<VertxSolrClient>{
	
  private static final Logger LOGGER = LoggerFactory.getLogger(SolrDataStoreHandler.class);
  
  private VertxSolrClient solrClient = null;
  
  public SolrDataStoreHandler(Vertx vertx) throws CacheException {
	  
    JsonObject configJson =  Config.getConfig("solr_config");
    if(null != configJson) {
      LOGGER.debug("Solr Config - "+configJson.toString());
      
      // The whole solr_config object goes to the configurator, so Solr connection settings belong
      // inside that section, not at the top level of the config.
      JsonConfigSolrConfigurator solrConfigurator = new JsonConfigSolrConfigurator(vertx, configJson);
      this.solrClient = solrConfigurator.createSolrClient();
      if(null != solrClient) {
        

      }else {
        LOGGER.error("Solr Config - "+configJson.toString());
        throw new CacheException("Solr Config is not available.");
      }
    }else {
      LOGGER.error("Solr Config is not available.");
      throw new CacheException("Solr Config is not available.");
      
    }
  }

  @Override
  public VertxSolrClient getClient() throws DataStoreException {
    if(null != this.solrClient) {
      return this.solrClient;
    }else {
      LOGGER.error("solrClient is null ");
      throw new DataStoreException("MongDB client is not available");
    }
  }

}
