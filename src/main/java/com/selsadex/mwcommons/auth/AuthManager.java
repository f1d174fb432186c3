/*
 * Static helpers that store, read, list, check and remove session tokens in the Redis cache. Each
 * call builds a new Redis cache handler from the factory and uses the token itself as the key,
 * with no prefix added. A CacheException is only logged at debug level and the caller's handler is
 * then not called, so a caller waiting on it gets no result on that path.
 */
package com.selsadex.mwcommons.auth;

import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.caching.CacheHandler;
import com.selsadex.mwcommons.caching.CacheHandlerFactory;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

public class AuthManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthManager.class);

    /**
     * Stores the user details string under the token key; no expiry is set here.
     */
    public static void cacheToken(String token, String userDtls, Handler<AsyncResult<Void>> handler) {
        LOGGER.debug("i am in cacheToken");
        try {
            CacheHandler cacheHandler = CacheHandlerFactory.getCacheHandler(CacheHandler.CacheType.REDIS);
            cacheHandler.cacheString(token, userDtls, handler);

        } catch (CacheException exp) {
            LOGGER.debug("error in cacheToken : ", exp);
        }
    }

    public static void removeToken(String token, Handler<AsyncResult<Long>> handler) {
        LOGGER.debug("i am in removeToken");
        try {
            CacheHandler cacheHandler = CacheHandlerFactory.getCacheHandler(CacheHandler.CacheType.REDIS);
            cacheHandler.deleteKey(token, handler);

        } catch (CacheException exp) {
            LOGGER.debug("error in removeToken : ", exp);
        }
    }

    /**
     * Reads back the user details string cached for the token.
     */
    public static void getcacheToken(String token, Handler<AsyncResult<String>> handler) {
        LOGGER.debug("i am in getcacheToken");
        try {
            CacheHandler cacheHandler = CacheHandlerFactory.getCacheHandler(CacheHandler.CacheType.REDIS);
            cacheHandler.getCachedString(token, handler);

        } catch (CacheException exp) {
            LOGGER.debug("error in getcacheToken : ", exp);
        }
    }

    public static void getAllcachedToken(Handler<AsyncResult<JsonArray>> handler) {
        LOGGER.debug("i am in getAllcachedToken");
        try {
            CacheHandler cacheHandler = CacheHandlerFactory.getCacheHandler(CacheHandler.CacheType.REDIS);
            // The literal "*" is passed as the key argument; the Redis handler decides how it is
            // matched against stored keys.
            cacheHandler.getAllCachedString("*", handler);

        } catch (CacheException exp) {
            LOGGER.debug("error in getAllcachedToken : ", exp);
        }
    }

    /**
     * Reports the existence check as the Long produced by the cache handler; the log text uses the
     * name isTokenCached.
     */
    public static void checkTokenExists(String token, Handler<AsyncResult<Long>> handler) {
        LOGGER.debug("i am in isTokenCached");
        try {
            CacheHandler cacheHandler = CacheHandlerFactory.getCacheHandler(CacheHandler.CacheType.REDIS);
            cacheHandler.checkKeyExists(token, handler);

        } catch (CacheException exp) {
            LOGGER.debug("error in isTokenCached : ", exp);
        }
    }
}
