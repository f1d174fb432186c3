/*
 * Runs the cache operations against a Redis server through the Vert.x Redis client, which the
 * constructor builds once from configuration and every method then uses. Single-key operations
 * hand the caller's handler straight to one client command, so results and failures arrive just as
 * the client reports them. The multi-key reads and writes first get a key list, then send one
 * command per key and count the replies to decide when to answer the caller. It must be
 * constructed on a Vert.x context thread, because the client is created on the current context's
 * owner.
 */
package com.selsadex.mwcommons.caching.redis;

import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.caching.CacheHandler;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Config;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.redis.RedisClient;
import io.vertx.redis.RedisOptions;

import java.util.ArrayList;
import java.util.List;

public class RedisCacheHandler implements CacheHandler{

	private static final Logger LOGGER = LoggerFactory.getLogger(RedisCacheHandler.class);
	private static final String REDIS_CACHE_ERROR_MSG = "Redis client is not available";
	/**
	 * Set by the constructor; most operations check it for null and throw CacheException, but the
	 * pattern reads, setMultipleCachedJson, deleteKey and getMany use it directly.
	 */
	private RedisClient client;
	private List<String> fields = new ArrayList<String>();
	/**
	 * Creates the Redis client from the "redis_config" section of the configuration.
	 */	
	public RedisCacheHandler() throws CacheException{
		// A missing section makes construction fail with CacheException.
		JsonObject jsonObject = Config.getConfig("redis_config");
		if(jsonObject == null){
			LOGGER.error("Redis Config is not available.");
			throw new CacheException("Redis Config is not available.");
		}  
		LOGGER.debug("Redis Config - " + jsonObject.toString());
		RedisOptions config = new RedisOptions(jsonObject);
		// Vertx.currentContext() is null off a context thread, so calling this elsewhere fails
		// before any client exists.
		client = RedisClient.create(Vertx.currentContext().owner(), config);
		fields.add("json");
		LOGGER.info("Cache Manager is initilze");
	}


	@Override
	public void cacheJson(String key, JsonObject jsonObject,
			Handler<AsyncResult<String>> returnResultHandler) throws CacheException {
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		// HMSET writes each field of the object as a field of the hash at key; fields already in
		// the hash but not in the object stay.
		client.hmset(key, jsonObject, returnResultHandler);
	}

	@Override
	public void getCachedJson(String key, Handler<AsyncResult<JsonObject>> returnResultHandler)
			throws CacheException {
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		// HGETALL gives the hash's fields as a JsonObject; a missing key gives an empty object.
		client.hgetall(key, returnResultHandler);
	}

	@Override
	public void cacheString(String key, String string, Handler<AsyncResult<Void>> returnResultHandler)
			throws CacheException {
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		// SET replaces any earlier value of the key, of any type, and clears any expiry it had.
		client.set(key, string, returnResultHandler);
	}

	@Override
	public void getCachedString(String key, Handler<AsyncResult<String>> returnResultHandler) throws CacheException {
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		// GET on a missing key gives null; on a key holding a hash the call fails.
		client.get(key, returnResultHandler);
	}
	
	@Override
	public void getAllCachedString(String keyPatternRegx, Handler<AsyncResult<JsonArray>> returnResultHandler) throws CacheException{
		JsonArray valuesArray = new JsonArray();
		// KEYS matches glob-style patterns such as user:*, not Java regular expressions, and scans
		// the whole keyspace.
		client.keys(keyPatternRegx, keysHandler -> {
			if(keysHandler.succeeded()){
				JsonArray keys = keysHandler.result();
				// With no keys the loop below does nothing, so this is the only reply.
				if(keys.isEmpty()){
					returnResultHandler.handle(new AsyncResultImpl<>(valuesArray));
				}
				for(Object k : keys) {
					// Each GET answers separately and in any order; every callback shares
					// valuesArray and keys.
					client.get(k.toString(), keyHandler -> {
						if(keyHandler.succeeded()){
							valuesArray.add(keyHandler.result());
						} else {
							keys.remove(k);
						}
						// Replies once the number of collected values equals the number of keys
						// still counted (a key whose read fails, e.g. a hash, is dropped). Values
						// are added in the order replies arrive.
						if(keysHandler.result().size() == valuesArray.size()){
							returnResultHandler.handle(new AsyncResultImpl<>(valuesArray));
						}
					});					
				} 
			
				
			} else {
				// A failed KEYS passes its cause on as a failed result.
				returnResultHandler.handle(new AsyncResultImpl<>(keysHandler.cause()));
			}
		});
		
	}
	
	@Override
	public void getAllCachedJson(String keyPatternRegx, Handler<AsyncResult<JsonArray>> returnResultHandler) throws CacheException{
		JsonArray valuesArray = new JsonArray();
		client.keys(keyPatternRegx, keysHandler -> {
			if(keysHandler.succeeded()){
				JsonArray keys = keysHandler.result();
				if(keys.isEmpty()){
					returnResultHandler.handle(new AsyncResultImpl<>(valuesArray));
				}
				for(Object k : keys) {
					client.hgetall(k.toString(), keyHandler -> {
						if(keyHandler.succeeded()){
							valuesArray.add(keyHandler.result());
						} else {
							// keys is the same array keysHandler.result() returns, so dropping the
							// key makes the check below wait for one fewer value: with keys a, b
							// and c and b's HGETALL failing, the reply goes out once a and c have
							// arrived.
							keys.remove(k);
						}
						if(keysHandler.result().size() == valuesArray.size()){
							returnResultHandler.handle(new AsyncResultImpl<>(valuesArray));
						}
					});					
				} 
			
				
			} else {
				returnResultHandler.handle(new AsyncResultImpl<>(keysHandler.cause()));
			}
		});
		
	}
	
	/**
	 * Stores the same values as a hash under each of the given keys.
	 */
	@Override
	public void setMultipleCachedJson(JsonArray keys, JsonObject values, Handler<AsyncResult<Void>> returnResultHandler)
			throws CacheException{
		JsonArray valuesArray = new JsonArray();
		List<Throwable> failures = new ArrayList<Throwable>();
		// With no keys no write runs, so this is the only reply.
		if(keys.isEmpty()){
			returnResultHandler.handle(new AsyncResultImpl<>());
		}
		for(Object k : keys) {
					// Every key receives the same field set. The handler is called once every write
					// has answered, failed with the first failure if any write failed.
					client.hmset(k.toString(), values, keyHandler -> {
						if(keyHandler.succeeded()){
							// The replies are collected only to be counted.
							valuesArray.add(keyHandler.result());
						} else {
							failures.add(keyHandler.cause());
						}
						// Each reply counts once, as a success or a failure: with three keys and
						// one failed write, the handler is called after the third reply with that
						// cause; when all succeed the cause passed is null.
						if(keys.size() == valuesArray.size() + failures.size()){
							returnResultHandler.handle(new AsyncResultImpl<>(failures.isEmpty() ? null : failures.get(0)));
						}
					});					
		
				} 
		}

	@Override
	public void getAllKeys(String keyPatternRegx, Handler<AsyncResult<JsonArray>> returnResultHandler)
			throws CacheException{
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		client.keys(keyPatternRegx, returnResultHandler);
	}

	@Override
	public void checkKeyExists(String key, Handler<AsyncResult<Long>> returnResultHandler)
			throws CacheException {
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		// A null key is sent as the literal key "*", since EXISTS does not match patterns.
		client.exists(key == null ? "*" : key, returnResultHandler);

	}

	@Override
	public void cacheStringWithExpiry(String key, Long seconds, String value, Handler<AsyncResult<String>> returnResultHandler)
			throws CacheException{
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		// SETEX stores the value and its time to live in seconds in one command, and the server
		// drops the key when that runs out.
		client.setex(key, seconds, value, returnResultHandler);
	}

	@Override
	public void deleteCachedString(String key, Handler<AsyncResult<Long>> returnResultHandler)
			throws CacheException {
		if(client == null) {
			throw new CacheException(REDIS_CACHE_ERROR_MSG);
		}
		// DEL replies with the number of keys it removed, here 0 or 1.
		client.del(key, returnResultHandler);
	}

	@Override
	public void deleteKey(String key, Handler<AsyncResult<Long>> returnResultHandler)
			throws CacheException{

		// Same command as deleteCachedString, without the client check.
		client.del(key, returnResultHandler);
	}

	@Override
	public void deleteKeys(String keyPatternRegx, Handler<AsyncResult<Long>> returnResultHandler)
			throws CacheException {

		getAllKeys(keyPatternRegx, keyHandler -> {
			if(keyHandler.succeeded()){
				JsonArray keys = keyHandler.result();

				for(Object key : keys) {
					// Each DEL is sent without waiting for its reply, and its result is dropped.
					client.del(key.toString(), deleted -> {});
				}
				// 1 means the deletes were sent, not that they finished; 0 means listing the keys
				// failed.
				returnResultHandler.handle(new AsyncResultImpl<>(1L));
			} else {
				returnResultHandler.handle(new AsyncResultImpl<>(0L));
			}
		});

	}


	@Override
	public void getMany(List<String> keys, Handler<AsyncResult<JsonArray>> returnResultHandler) throws CacheException{
		// MGET returns one entry per key in the same order, with null for a key that is missing or
		// holds no string.
		client.mgetMany(keys, returnResultHandler);
	}
}
