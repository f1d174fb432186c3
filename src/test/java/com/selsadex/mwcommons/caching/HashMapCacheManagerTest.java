package com.selsadex.mwcommons.caching;

import com.selsadex.mwcommons.ConfigVerticle;

import io.vertx.core.json.JsonArray;
import io.vertx.ext.unit.TestContext;

import org.junit.BeforeClass;

public class HashMapCacheManagerTest extends CacheManagerContract {

	@BeforeClass
	public static void deploy(TestContext ctx) throws Exception {
		ConfigVerticle.deploy(ctx, "HASHMAP");
	}

	/** The map handler answers getMany with its "not yet implemented" failure. */
	@Override
	protected JsonArray expectedMany() {
		return null;
	}

	@Override
	protected boolean jsonOverStringFails() {
		return false;
	}
}
