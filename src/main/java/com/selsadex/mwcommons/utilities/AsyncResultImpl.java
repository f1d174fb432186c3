package com.selsadex.mwcommons.utilities;

import io.vertx.core.AsyncResult;

/**
 * An already completed AsyncResult: failed exactly when it carries a cause. The result is returned
 * either way, so a failed step can still hand on its request object.
 */
public class AsyncResultImpl<T> implements AsyncResult<T> {

	private final T result;

	private final Throwable cause;

	public AsyncResultImpl() {
		this(null, null);
	}

	public AsyncResultImpl(T result) {
		this(result, null);
	}

	public AsyncResultImpl(Throwable cause) {
		this(null, cause);
	}

	public AsyncResultImpl(T result, Throwable cause) {
		this.result = result;
		this.cause = cause;
	}

	@Override
	public T result() {
		return result;
	}

	@Override
	public Throwable cause() {
		return cause;
	}

	@Override
	public boolean succeeded() {
		return cause == null;
	}

	@Override
	public boolean failed() {
		return cause != null;
	}

}
