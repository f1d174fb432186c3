/*
 * Stand-in for the Vert.x Solr client library's JSON configurator (no package registry serves it).
 * Reads the Solr base URL from the "url" field of the given config and builds the client for it.
 */
package com.englishtown.vertx.solr.impl;

import com.englishtown.vertx.solr.VertxSolrClient;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

public class JsonConfigSolrConfigurator {

	private final JsonObject config;

	public JsonConfigSolrConfigurator(Vertx vertx, JsonObject config) {
		this.config = config;
	}

	/**
	 * Returns null when the config names no URL.
	 */
	public VertxSolrClient createSolrClient() {
		String url = config.getString("url");
		return url == null ? null : new VertxSolrClient(url);
	}
}
