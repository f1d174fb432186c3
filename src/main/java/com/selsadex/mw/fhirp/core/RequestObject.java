/*
 * Carries one HTTP request through its processing: the request itself, its current RequestState
 * starting at START, a final response string, and a mutable map of values that steps share.
 */
package com.selsadex.mw.fhirp.core;

import com.selsadex.mw.fhirp.request.RequestFlow.RequestState;

import io.vertx.core.http.HttpServerRequest;

import java.util.HashMap;
import java.util.Map;

public class RequestObject {

	private RequestState state = RequestState.START;

	private final HttpServerRequest request;

	private String finalRespose;

	/**
	 * getLocalStore returns this same map, so callers read and write it directly; HashMap is not
	 * synchronized.
	 */
	private final Map<String, Object> localStore = new HashMap<>();

	public RequestObject(final HttpServerRequest request) {
		super();
		this.request = request;
	}

	public String getFinalRespose() {
		return finalRespose;
	}

	public void setFinalRespose(String finalRespose) {
		this.finalRespose = finalRespose;
	}

	public HttpServerRequest getRequest() {
		return request;
	}

	public RequestState getState() {
		return state;
	}

	public void setState(RequestState state) {
		this.state = state;
	}

	public Map<String, Object> getLocalStore() {
		return localStore;
	}

}
