package com.selsadex.mw.emr1.utils;

import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills request templates: each $name$ placeholder takes the request parameter "name", else the
 * default "name", else the empty string.
 */
public final class RequestTransformation {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$(\\w+)\\$");

	private RequestTransformation() {
	}

	/** A fixed URI and a filled body template (e.g. an XML RequestMessage). */
	public static EMR1RequestObject getTransformedRequestForMObject(HttpServerRequest request, JsonObject defaults, String uri, String bodyTemplate) {
		return new EMR1RequestObject(uri, fill(bodyTemplate, request, defaults, false));
	}

	/** A filled URI template with percent-encoded values and no body. */
	public static EMR1RequestObject getTransformedRequestForCCL(HttpServerRequest request, JsonObject defaults, String uriTemplate) {
		return new EMR1RequestObject(fill(uriTemplate, request, defaults, true), null);
	}

	private static String fill(String template, HttpServerRequest request, JsonObject defaults, boolean encode) {
		Matcher matcher = PLACEHOLDER.matcher(template);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			String value = request.getParam(name);
			if (null == value) {
				value = defaults.containsKey(name) ? String.valueOf(defaults.getValue(name)) : "";
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(encode ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value));
		}
		matcher.appendTail(result);
		return result.toString();
	}

}
