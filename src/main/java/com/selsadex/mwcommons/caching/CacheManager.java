/*
 * Wraps a CacheHandler and namespaces every key as the prefix, a dot, and the caller's key, so
 * data for different CachePrefix values is kept apart in one cache. The prefix is the CachePrefix
 * label, preceded by Config.ENABLED_CONFIG and a dot when that is set. The backend comes from the
 * "cache_type" config and defaults to REDIS. Every public operation forwards to the handler with
 * the built key and passes the caller's callback straight through.
 */
package com.selsadex.mwcommons.caching;

import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.util.List;
import java.util.stream.Collectors;

/**
 * This declares the enum CachePrefix which is used to set the prefix
 * under which the cached values are stored
 */

public class CacheManager {
    /**
     * Set once by init from the factory and shared by all operations; it stays null if the factory
     * returns none.
     */
    private CacheHandler cacheHandler = null;
    /**
     * Full key prefix, built in the constructor or replaced by changeDB.
     */
    private String cachePrefix = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(CacheManager.class);

    /**
     * The labels returned by toString, not the constant names, form the key prefix, so
     * APPDATA_PREFIX stores under "APPData".
     */
    public enum CachePrefix {
        APPDATA_PREFIX("APPData"),
        APPCONFIG_PREFIX("APPConfig"),
        API_MANAGER("APIManager"),
        URI_MANAGER("URIManager"),
        PATTERN_MANAGER("PatternManager"),
        AUTH_MANAGER("AuthManager"),
        TEST_DATA("TestData"),
        APIDATA_PREFIX("APIData"),
        ZOOM_USR_MSG_PREFIX("ZoomUser"),
        NOMENCLATURE_PREFIX("Nomenclature");

        CachePrefix(String prefix) {
            this.prefix = prefix;
        }

        private String prefix;

        @Override
        public String toString() {
            return this.prefix;
        }
    }

    /**
     * Private so that a manager cannot be built without a prefix.
     */
    private CacheManager() {}

    public CacheManager(CachePrefix cachePrefix) {
        if (this.cacheHandler == null) {
            String enabledConfig = com.selsadex.mwcommons.utilities.Config.ENABLED_CONFIG;
            // With ENABLED_CONFIG "dev" and APPDATA_PREFIX the prefix is "dev.APPData", and key
            // "x" is later stored as "dev.APPData.x"; with ENABLED_CONFIG null it is "APPData.x".
            this.cachePrefix = enabledConfig == null ? cachePrefix.toString() : (enabledConfig + "." + cachePrefix);
            String cacheTypeStr = Config.getConfig("cache_type", null);
            LOGGER.debug("Initilzing Cache Manager for cache type : {0}" , cacheTypeStr);
            CacheHandler.CacheType cacheType = CacheHandler.CacheType.REDIS;
            if (cacheTypeStr != null) {
                // valueOf needs the exact constant name, "REDIS" or "HASHMAP"; any other text
                // throws IllegalArgumentException.
                cacheType = CacheHandler.CacheType.valueOf(cacheTypeStr);
            }
            init(cacheType);
        }
    }

    private void init(CacheHandler.CacheType cacheType) {
        try {
            this.cacheHandler = CacheHandlerFactory.getCacheHandler(cacheType);
        } catch (CacheException exp) {
            LOGGER.error("Exception while getting CacheHandler", exp);
        }

        LOGGER.debug("Cache Manager is initilzed");
    }

    public void cacheJson(String key, JsonObject jsonObject, Handler<AsyncResult<String>> handler)
            throws CacheException {
        cacheHandler.cacheJson(this.cachePrefix + "." + key, jsonObject, handler);
    }

    public void getCachedJson(String key, Handler<AsyncResult<JsonObject>> handler)
            throws CacheException {
        cacheHandler.getCachedJson(this.cachePrefix + "." + key, handler);
    }

    public void cacheString(String key, String string, Handler<AsyncResult<Void>> handler)
            throws CacheException {
        cacheHandler.cacheString(this.cachePrefix + "." + key, string, handler);
    }

    public void getCachedString(String key, Handler<AsyncResult<String>> handler)
            throws CacheException {
        cacheHandler.getCachedString(cachePrefix + "." + key, handler);
    }

    public void getAllCachedString(String key, Handler<AsyncResult<JsonArray>> handler)
            throws CacheException {
        cacheHandler.getAllCachedString(cachePrefix + "." + key, handler);
    }

    public void getAllCachedJson(String key, Handler<AsyncResult<JsonArray>> handler)
            throws CacheException {
        cacheHandler.getAllCachedJson(cachePrefix + "." + key, handler);
    }

    public void setMultipleCachedJson(JsonArray keys, JsonObject values, Handler<AsyncResult<Void>> handler)
            throws CacheException {
        JsonArray keysWithPrefix = new JsonArray();
        keys.forEach(element -> {
            // Each element is turned to text with toString before the prefix check.
            String key = element.toString();
            // A key that already starts with the prefix and a dot is passed unchanged so it is not
            // prefixed twice. With prefix "APPData", "a" becomes "APPData.a", and "APPData.a"
            // stays as is.
            if (!key.startsWith(cachePrefix + ".")) {
                keysWithPrefix.add(cachePrefix + "." + key);
            } else {
                keysWithPrefix.add(key);
            }
        });
        // Only the keys are rewritten; the values object is forwarded unchanged.
        cacheHandler.setMultipleCachedJson(keysWithPrefix, values, handler);
    }

    public void getAllKeys(String keyPatternRegx, Handler<AsyncResult<JsonArray>> handler)
            throws CacheException {
        // The pattern is prefixed as well, so it is applied under this manager's prefix.
        cacheHandler.getAllKeys(this.cachePrefix + "." + keyPatternRegx, handler);
    }

    public void getMany(List<String> keys, Handler<AsyncResult<JsonArray>> handler)
            throws CacheException {
        // Builds a new list in the same order with each key prefixed; the caller's list is left
        // unchanged.
        List<String> newKeys = keys.stream().map((oldKey) -> {
            return this.cachePrefix + "." + oldKey;
        }).collect(Collectors.toList());
        cacheHandler.getMany(newKeys, handler);
    }

    public void checkKeyExists(String key, Handler<AsyncResult<Long>> handler) throws CacheException {
        cacheHandler.checkKeyExists(this.cachePrefix + "." + key, handler);
    }

    /**
     * Package-private; replaces the prefix with the bare CachePrefix label, dropping any
     * ENABLED_CONFIG part, and returns this manager for chaining.
     */
    CacheManager changeDB(CachePrefix cachePrefix) {
        this.cachePrefix = cachePrefix.toString();
        return this;
    }

    public void deleteKey(String key, Handler<AsyncResult<Long>> handler) throws CacheException {
        cacheHandler.deleteKey(this.cachePrefix + "." + key, handler);
    }

    public void deleteKeys(String key, Handler<AsyncResult<Long>> handler) throws CacheException {
        cacheHandler.deleteKeys(this.cachePrefix + "." + key, handler);
    }

    public void cacheStringWithExpiry(String key, long seconds, String jsonrespValue,
            Handler<AsyncResult<String>> handler) throws CacheException {
        // The primitive seconds value is boxed to the Long the handler expects.
        cacheHandler.cacheStringWithExpiry(this.cachePrefix + "." + key, seconds, jsonrespValue, handler);
    }
}
