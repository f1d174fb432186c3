/*
 * Runs AuthManager's token cache calls against Redis on ConfigVerticle's context, and checks
 * JWTHelper's three verification outcomes. The token test stores one token, reads it back, finds
 * it in the full list, and then counts it with checkTokenExists before and after removal,
 * expecting 1, then 0.
 */
package com.selsadex.mwcommons.auth;

import static com.selsadex.mwcommons.ConfigVerticle.await;

import com.selsadex.mwcommons.ConfigVerticle;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(VertxUnitRunner.class)
public class AuthTest {

	@BeforeClass
	public static void deploy(TestContext ctx) throws Exception {
		ConfigVerticle.deploy(ctx, "REDIS");
	}

	@Test
	public void tokenIsCachedListedCheckedAndRemovedInRedis(TestContext ctx) throws Exception {
		String token = "auth.token";
		// Each call is awaited before the next starts, so the reads always see the stored token
		// and removal comes last.
		await(ctx, h -> AuthManager.cacheToken(token, "{\"user\":\"tester\"}", h));
		ctx.assertEquals("{\"user\":\"tester\"}", await(ctx, h -> AuthManager.getcacheToken(token, h)));
		ctx.assertTrue(ConfigVerticle.<JsonArray>await(ctx, AuthManager::getAllcachedToken).contains("{\"user\":\"tester\"}"));
		ctx.assertEquals(1L, await(ctx, h -> AuthManager.checkTokenExists(token, h)));
		ctx.assertEquals(1L, await(ctx, h -> AuthManager.removeToken(token, h)));
		ctx.assertEquals(0L, await(ctx, h -> AuthManager.checkTokenExists(token, h)));
	}

	@Test
	public void sessionJwtVerifiesAsSuccessInvalidOrExpired(TestContext ctx) {
		String[] token = JWTHelper.generateToken(new JsonObject().put("user", "u1")).split("\\.");
		String[] other = JWTHelper.generateToken(new JsonObject().put("user", "u2")).split("\\.");
		ctx.assertEquals(JWTHelper.SUCCESS, JWTHelper.verifyJWT(String.join(".", token)));
		// The header and signature of the first token are put around the payload of the second;
		// the signature no longer matches, so the answer must be INVALID_TOKEN.
		ctx.assertEquals(JWTHelper.INVALID_TOKEN, JWTHelper.verifyJWT(token[0] + "." + other[1] + "." + token[2]));
		// A JWT's exp is in seconds since the epoch, so this sets a time ten seconds in the past,
		// which must verify as SESSION_EXPIRED.
		long past = System.currentTimeMillis() / 1000 - 10;
		ctx.assertEquals(JWTHelper.SESSION_EXPIRED, JWTHelper.verifyJWT(JWTHelper.generateToken(new JsonObject().put("exp", past))));
	}
}
