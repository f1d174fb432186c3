/*
 * Stand-in for the Vert.x Solr client library, which no package registry serves. Only what
 * SolrDataStoreHandler uses: a SolrJ HTTP client for one Solr base URL.
 */
package com.englishtown.vertx.solr;

import org.apache.solr.client.solrj.impl.HttpSolrClient;

public class VertxSolrClient extends HttpSolrClient {

	private static final long serialVersionUID = 1L;

	public VertxSolrClient(String baseSolrUrl) {
		super(baseSolrUrl);
	}
}
