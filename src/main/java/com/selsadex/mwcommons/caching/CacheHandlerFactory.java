/*
 * Returns a new cache handler instance on every call, either a Redis one or a hash-map one
 * depending on the CacheType.
 */
package com.selsadex.mwcommons.caching;

import com.selsadex.mwcommons.caching.hashmap.HashMapCacheHandler;
import com.selsadex.mwcommons.caching.redis.RedisCacheHandler;

import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

public class CacheHandlerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheHandlerFactory.class);
    public static CacheHandler getCacheHandler(CacheHandler.CacheType cacheType) throws CacheException {
        if (CacheHandler.CacheType.REDIS == cacheType) {
            return new RedisCacheHandler();
        } else if (CacheHandler.CacheType.HASHMAP == cacheType) {
            return new HashMapCacheHandler();
        } else {
            // Only a null type reaches here, since both enum values are handled above; the caller
            // then gets null.
            LOGGER.error("cacheType is null");
            return null;
        }
    }
}
