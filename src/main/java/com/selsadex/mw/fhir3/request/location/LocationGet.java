/*
 * Fetches one Location by the request's id parameter and turns it into a PxLocation reply. callAPI
 * appends the encoded id to FHIR_CONTEXT plus /Location/ and hands the URI to the inherited
 * processGETRequest. processResponse passes KEY to the inherited single-resource helper, and
 * transformResponse reads the Location back from the request object's local store under that same
 * KEY. The request and filter stages forward the request object unchanged.
 */
package com.selsadex.mw.fhir3.request.location;

import ca.uhn.fhir.model.dstu2.resource.Location;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.LocationResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxLocation;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LocationGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocationGet.class);

	private static final String URI = "/Location/";
	/**
	 * Names the local-store slot shared by processResponse and transformResponse, and labels error
	 * logs.
	 */
	private static final String KEY = "LocationGet";

	@Override
	protected void transformRequest(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject requestObject, final Handler<AsyncResult<RequestObject>> callBack) {
		final String uriString = StaticVariable.FHIR_CONTEXT + URI
				+ encodePathSegment(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	/**
	 * Encodes the id as one path segment. URLEncoder form-encodes, so a space becomes + and is
	 * then swapped for %20: "a b" gives a+b, then a%20b. A literal + is already %2B by that point
	 * and is left alone. UTF-8 always exists on the platform, so the catch only rewraps the
	 * checked exception.
	 */
	private static String encodePathSegment(final String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(final Buffer buffer, final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		try {
			final Location location = (Location) requestObject.getLocalStore().get(KEY);
			// With nothing stored under KEY, the final response is left as it was and the flow
			// still continues.
			if (null != location) {
				final PxLocation pxLocation = new PxLocation();
				LocationResource.generateLocationPojo(pxLocation, location);
				requestObject.setFinalRespose(
						Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxLocation))).encode());
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// Any failure, such as a stored value that is not a Location, is logged and handed to
			// the callback with the exception.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}

	}

}
