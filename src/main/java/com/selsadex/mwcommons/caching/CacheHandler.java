/*
 * Contract for an asynchronous key-value cache: each operation reports its outcome through a
 * Vert.x AsyncResult handler and may throw CacheException. CacheHandlerFactory picks an
 * implementation by CacheType, and CacheManager prefixes keys before calling it.
 */
package com.selsadex.mwcommons.caching;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;

public interface CacheHandler {

    /**
     * Selects the backend in CacheHandlerFactory; CacheManager parses the "cache_type" config
     * value into it by exact name.
     */
    enum CacheType {
        REDIS,
        HASHMAP;
    }

    void cacheJson(String key, JsonObject json, Handler<AsyncResult<String>> handler) throws CacheException;

    void getCachedJson(String key, Handler<AsyncResult<JsonObject>> handler) throws CacheException;

    void cacheString(String key, String string, Handler<AsyncResult<Void>> handler) throws CacheException;

    void getCachedString(String key, Handler<AsyncResult<String>> handler) throws CacheException;

    void getAllKeys(String keyPatternRegx, Handler<AsyncResult<JsonArray>> handler) throws CacheException;

    void getMany(List<String> keys, Handler<AsyncResult<JsonArray>> handler) throws CacheException;

    void checkKeyExists(String key, Handler<AsyncResult<Long>> handler) throws CacheException;

    /**
     * The expiry is given as a number of seconds.
     */
    void cacheStringWithExpiry(String key, Long seconds, String string, Handler<AsyncResult<String>> handler) throws CacheException;

    void deleteCachedString(String key, Handler<AsyncResult<Long>> handler) throws CacheException;

    void getAllCachedString(String key, Handler<AsyncResult<JsonArray>> handler) throws CacheException;

    void deleteKey(String key, Handler<AsyncResult<Long>> handler) throws CacheException;

    void deleteKeys(String key, Handler<AsyncResult<Long>> handler) throws CacheException;

    void getAllCachedJson(String key, Handler<AsyncResult<JsonArray>> handler) throws CacheException;

    /**
     * Takes a batch of keys with one JSON object of values and reports only success or failure.
     */
    void setMultipleCachedJson(JsonArray keys, JsonObject values, Handler<AsyncResult<Void>> handler) throws CacheException;

}
