/*
 * Runs one sequence of CacheManager calls whose answers must be the same for every cache back end;
 * subclasses supply the two answers that differ. The sequence clears old keys, stores JSON and
 * strings, reads them singly and by pattern, checks expiry after waiting, and ends by deleting
 * everything and expecting empty answers. Every call runs on ConfigVerticle's context and is
 * awaited, so each step sees the effect of the one before it.
 */
package com.selsadex.mwcommons.caching;

import static com.selsadex.mwcommons.ConfigVerticle.await;
import static com.selsadex.mwcommons.ConfigVerticle.call;

import com.selsadex.mwcommons.ConfigVerticle;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The CacheManager calls as a caller sees them, run by a subclass per cache_type.
 */
@RunWith(VertxUnitRunner.class)
public abstract class CacheManagerContract {

	/** getMany's answer for keys "s1" (holding "v1") and "none"; null where it fails. */
	protected abstract JsonArray expectedMany();

	/** Whether storing JSON under a key that holds a string fails. */
	protected abstract boolean jsonOverStringFails();

	@Test
	public void cacheManagerCalls(TestContext ctx) throws Exception {
		// The manager is built inside a call, so its constructor runs on the verticle's context
		// after Config was switched.
		CacheManager cache = await(ctx, h -> h.handle(new AsyncResultImpl<>(new CacheManager(CacheManager.CachePrefix.TEST_DATA))));
		String k = "contract.";
		// deleteKeys answers 1L here and again at the end, when at least j2, j3, s1 and e2 match,
		// so the number is not a count of removed keys.
		ctx.assertEquals(1L, await(ctx, h -> cache.deleteKeys(k + "*", h)));
		await(ctx, h -> cache.cacheJson(k + "j1", new JsonObject().put("a", "x"), h));
		await(ctx, h -> cache.setMultipleCachedJson(new JsonArray().add(k + "j2").add(k + "j3"),
				new JsonObject().put("b", "y"), h));
		// An empty key list must still succeed.
		await(ctx, h -> cache.setMultipleCachedJson(new JsonArray(), new JsonObject().put("b", "y"), h));
		ctx.assertEquals(new JsonObject().put("b", "y"), await(ctx, h -> cache.getCachedJson(k + "j3", h)));
		await(ctx, h -> cache.cacheString(k + "s1", "v1", h));
		// A second manager for the same prefix is built; the read after it must still find v1, so
		// creating a manager must not drop stored entries.
		await(ctx, h -> h.handle(new AsyncResultImpl<>(new CacheManager(CacheManager.CachePrefix.TEST_DATA))));
		ctx.assertEquals("v1", await(ctx, h -> cache.getCachedString(k + "s1", h)));
		ctx.assertNull(await(ctx, h -> cache.getCachedString(k + "none", h)));
		// Expiry of 1, which must have passed by the time the 1.5-second sleep below ends.
		await(ctx, h -> cache.cacheStringWithExpiry(k + "e1", 1, "v2", h));
		// Stored keys come back with the dev.TestData. prefix added to the given name; j4 is not
		// written yet, so there are five.
		ctx.assertEquals(new HashSet<>(Arrays.asList("dev.TestData.contract.j1", "dev.TestData.contract.j2",
				"dev.TestData.contract.j3", "dev.TestData.contract.s1", "dev.TestData.contract.e1")),
				new HashSet<>(ConfigVerticle.<JsonArray>await(ctx, h -> cache.getAllKeys(k + "*", h)).getList()));
		// The call is not required to succeed, so result() is compared either way; a back end that
		// fails here is given null by its subclass.
		ctx.assertEquals(expectedMany(), call(ctx, h -> cache.getMany(Arrays.asList(k + "s1", k + "none"), h)).result());
		ctx.assertEquals(1L, await(ctx, h -> cache.checkKeyExists(k + "s1", h)));
		ctx.assertEquals(new HashSet<>(Arrays.asList("v1", "v2")),
				new HashSet<>(ConfigVerticle.<JsonArray>await(ctx, h -> cache.getAllCachedString(k + "*", h)).getList()));
		JsonArray jsons = await(ctx, h -> cache.getAllCachedJson(k + "*", h));
		// Three JSON values, from j1, j2 and j3; the string keys do not count.
		ctx.assertEquals(3, jsons.size());
		ctx.assertTrue(jsons.contains(new JsonObject().put("a", "x")));
		// s1 already holds a string, so this batch mixes an overwrite of a string with a new key;
		// whether it fails depends on the back end.
		ctx.assertEquals(jsonOverStringFails(), call(ctx, h -> cache.setMultipleCachedJson(new JsonArray().add(k + "s1")
				.add(k + "j4"), new JsonObject().put("b", "y"), h)).failed());
		await(ctx, h -> cache.cacheStringWithExpiry(k + "e2", 1, "v3", h));
		// e2 is set again without expiry; after the sleep it must still hold v3, so a plain
		// cacheString must clear the earlier expiry.
		await(ctx, h -> cache.cacheString(k + "e2", "v3", h));
		ctx.assertEquals(1L, await(ctx, h -> cache.deleteKey(k + "j1", h)));
		ctx.assertEquals(0L, await(ctx, h -> cache.checkKeyExists(k + "j1", h)));
		// 1.5 seconds is longer than the expiry of 1 given to e1 and e2.
		Thread.sleep(1500);
		ctx.assertEquals(0L, await(ctx, h -> cache.checkKeyExists(k + "e1", h)));
		ctx.assertEquals("v3", await(ctx, h -> cache.getCachedString(k + "e2", h)));
		ctx.assertEquals(1L, await(ctx, h -> cache.deleteKeys(k + "*", h)));
		ctx.assertEquals(new JsonArray(), await(ctx, h -> cache.getAllKeys(k + "*", h)));
		ctx.assertEquals(new JsonArray(), await(ctx, h -> cache.getAllCachedString(k + "*", h)));
		ctx.assertEquals(new JsonArray(), await(ctx, h -> cache.getAllCachedJson(k + "*", h)));
	}
}
