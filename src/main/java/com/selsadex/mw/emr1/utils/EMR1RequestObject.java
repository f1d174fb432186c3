package com.selsadex.mw.emr1.utils;

import io.vertx.core.http.HttpMethod;

/**
 * The request to send to the EMR1 server: a URI relative to the server, an optional body and the
 * HTTP method.
 */
public class EMR1RequestObject {

	private final String uri;

	private final String body;

	private HttpMethod method;

	public EMR1RequestObject(String uri, String body) {
		this.uri = uri;
		this.body = body;
	}

	public String getUri() {
		return uri;
	}

	public String getBody() {
		return body;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

}
