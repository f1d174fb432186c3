/*
 * Checked exception declared by the cache operations, created with or without a message.
 */
package com.selsadex.mwcommons.caching;

public final class CacheException extends Exception {

    private static final long serialVersionUID = 2270741800049320061L;

    public CacheException() {

    }

    public CacheException(String message) {
        super(message);
    }

}
