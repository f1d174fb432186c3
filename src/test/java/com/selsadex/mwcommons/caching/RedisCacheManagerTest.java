/*
 * Runs the CacheManager contract against Redis, where getMany gives ["v1", null] for one stored
 * and one missing key, and storing JSON over a string key fails.
 */
package com.selsadex.mwcommons.caching;

import com.selsadex.mwcommons.ConfigVerticle;

import io.vertx.core.json.JsonArray;
import io.vertx.ext.unit.TestContext;

import org.junit.BeforeClass;

public class RedisCacheManagerTest extends CacheManagerContract {

	@BeforeClass
	public static void deploy(TestContext ctx) throws Exception {
		ConfigVerticle.deploy(ctx, "REDIS");
	}

	@Override
	protected JsonArray expectedMany() {
		return new JsonArray().add("v1").addNull();
	}

	@Override
	protected boolean jsonOverStringFails() {
		return true;
	}
}
