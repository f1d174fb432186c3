package com.selsadex.mwcommons.caching.hashmap;

import com.auth0.jwt.internal.org.apache.commons.lang3.NotImplementedException;
import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.caching.CacheHandler;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-process cache held in one static concurrent map shared by every instance, on any event loop.
 * It must be constructed on a Vert.x context thread, because the constructor reads the current
 * context's owner.
 */
public class HashMapCacheHandler implements CacheHandler{

	private static final Logger LOGGER = LoggerFactory.getLogger(HashMapCacheHandler.class);
	private static final String HASH_MAP_INIT_ERROR_MSG = "hashMap is not initilaze";
	private static final String CACHE_EXCEP_ERROR_MSG = "Error while handling cached object";;
	private static final Map<String, Object> hashMap = new ConcurrentHashMap<String, Object>();
	/** The pending expiry timer of each key; a later write of the key drops its entry. */
	private static final Map<String, Long> timers = new ConcurrentHashMap<String, Long>();
	private static Vertx vertx = null;
	/**
	 * Each construction replaces the Vert.x reference; entries cached through an earlier instance
	 * stay.
	 */
	public HashMapCacheHandler(){
		vertx = Vertx.currentContext().owner();
		LOGGER.info("Cache Manager - HashMapCacheHandler is initilze");
	}

	@Override
	public void cacheJson(String key, JsonObject jsonObject, Handler<AsyncResult<String>> returnResultHandler)
			throws CacheException {
		// The map is built with the class, so this check never trips.
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}
		hashMap.put(key, jsonObject);
		timers.remove(key);
		returnResultHandler.handle(new AsyncResult<String>(){

			@Override
			public String result() {
				return null;
			}

			@Override
			public Throwable cause() {
				return new CacheException(CACHE_EXCEP_ERROR_MSG);
			}

			@Override
			public boolean succeeded() {
				return true;
			}

			@Override
			public boolean failed() {
				return false;
			}
		});
	}

	@Override
	public void getCachedJson(String key, Handler<AsyncResult<JsonObject>> returnResultHandler) throws CacheException {
		JsonObject result = null;
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}
		Object object = hashMap.get(key);
		// A key holding a string yields a null result here rather than a cast failure.
		if(object != null && object instanceof JsonObject) {
			result = (JsonObject) object;
		}
		returnResultHandler.handle(new AsyncResultImpl<>(result));

	}

	@Override
	public void cacheString(String key, String string, Handler<AsyncResult<Void>> returnResultHandler)
			throws CacheException {
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}

		hashMap.put(key, string);
		timers.remove(key);
		returnResultHandler.handle(new AsyncResultImpl<>());
	}

	@Override
	public void getCachedString(String key, Handler<AsyncResult<String>> returnResultHandler)
			throws CacheException {
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}

		Object object = hashMap.get(key);
		
		// Any stored value is returned via toString, so a JSON entry comes back as its JSON text.
		returnResultHandler.handle(new AsyncResultImpl<>(object != null ? object.toString() : null));
	    	
			
	}
	
	@Override
	public void getAllKeys(String keyPatternRegx, Handler<AsyncResult<JsonArray>> returnResultHandler)
			throws CacheException {
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}
	    Set<String> set = hashMap.keySet();
		JsonArray stringSet = new JsonArray();
    	Iterator<String> iterator = set.iterator();
    	while(iterator.hasNext()){
    		String str = iterator.next();
    		// A null pattern returns every key. Otherwise String.matches must match the whole key:
    		// "user.*" matches "user:1" but not "old:user:1".
    		if(keyPatternRegx != null && !str.matches(keyPatternRegx)){
    			continue;
    		}
    	    stringSet.add(str);	
    	}
		returnResultHandler.handle(new AsyncResultImpl<>(stringSet));
	}

	@Override
	public void checkKeyExists(String key, Handler<AsyncResult<Long>> returnResultHandler)
			throws CacheException {
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}
		// Reported as 1 or 0, so callers can treat it as a count of existing keys.
		long longValue = (hashMap.containsKey(key))? 1L : 0L;
		returnResultHandler.handle(new AsyncResultImpl<>(longValue));
	}

	@Override
	public void cacheStringWithExpiry(String key, Long seconds, String value,
			Handler<AsyncResult<String>> returnResultHandler) throws CacheException {
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}
		hashMap.put(key, value);

		// setTimer expects milliseconds. The timer removes the key only while it is still the key's
		// pending timer, so a newer write of the key stays.
		timers.put(key, vertx.setTimer(seconds * 1000, timerId -> {
			if(timers.remove(key, timerId)) {
				hashMap.remove(key);
			}
		}));

		returnResultHandler.handle(new AsyncResultImpl<>());
	}
	
	@Override
	public void deleteCachedString(String key, Handler<AsyncResult<Long>> returnResultHandler)
			throws CacheException {
		if(hashMap == null) {
			throw new CacheException(HASH_MAP_INIT_ERROR_MSG);
		}
		hashMap.remove(key);
		returnResultHandler.handle(new AsyncResultImpl<>());
		
	}

	@Override
	public void deleteKey(String key, Handler<AsyncResult<Long>> returnResultHandler) throws CacheException {
		returnResultHandler.handle(new AsyncResultImpl<>(hashMap.remove(key) != null ? 1L : 0L));
	}

	/**
	 * Values of the keys getAllKeys matches; entries that are not strings are left out, as Redis
	 * GET fails on a hash.
	 */
	@Override
	public void getAllCachedString(String key, Handler<AsyncResult<JsonArray>> returnResultHandler) throws CacheException {
		getAllCached(key, String.class, returnResultHandler);
	}

	private void getAllCached(String pattern, Class<?> type, Handler<AsyncResult<JsonArray>> returnResultHandler)
			throws CacheException {
		getAllKeys(pattern, keysHandler -> {
			JsonArray valuesArray = new JsonArray();
			keysHandler.result().forEach(k -> {
				if(type.isInstance(hashMap.get(k))) {
					valuesArray.add(hashMap.get(k));
				}
			});
			returnResultHandler.handle(new AsyncResultImpl<>(valuesArray));
		});
	}

	@Override
	public void deleteKeys(String keyPatternRegx, Handler<AsyncResult<Long>> returnResultHandler) throws CacheException{
		getAllKeys(keyPatternRegx, keysHandler -> {
			keysHandler.result().forEach(hashMap::remove);
			returnResultHandler.handle(new AsyncResultImpl<>(1L));
		});
	}

	/**
	 * JSON entries of the keys getAllKeys matches; other entries are left out, as Redis HGETALL
	 * fails on a string.
	 */
	@Override
	public void getAllCachedJson(String pattern, Handler<AsyncResult<JsonArray>> resultHandler)
			throws CacheException {
		getAllCached(pattern, JsonObject.class, resultHandler);
	}

	/**
	 * Stores the same values under each of the given keys.
	 */
	@Override
	public void setMultipleCachedJson(JsonArray keys, JsonObject values, Handler<AsyncResult<Void>> returnResultHandler)
			throws CacheException {
		for(Object k : keys) {
			hashMap.put(k.toString(), values);
			timers.remove(k.toString());
		}
		returnResultHandler.handle(new AsyncResultImpl<>());
	}

    @Override
    public void getMany(List<String> keys, Handler<AsyncResult<JsonArray>> returnResultHandler) throws CacheException {
        // Reports NotImplementedException through the handler instead of throwing it.
        returnResultHandler.handle(new AsyncResultImpl<>(new NotImplementedException("getMany is not yet implemented")));
	}

}
