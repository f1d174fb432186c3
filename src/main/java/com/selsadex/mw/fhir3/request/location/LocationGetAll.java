/*
 * Searches Locations on the FHIR server and answers with a list of PxLocation objects. callAPI
 * turns the optional request parameters into a search query, seeds an empty entry list in the
 * local store under KEY and hands the URI to the inherited processGETRequest. processResponse
 * passes the same KEY and FHIR_CONTEXT to the inherited bundle helper. transformResponse reads the
 * entries back from that KEY and converts each one. The request and filter stages forward the
 * request object unchanged.
 */
package com.selsadex.mw.fhir3.request.location;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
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
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LocationGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocationGetAll.class);

	private static final String URI = "/Location?";
	private static final String KEY = "LocationGetAll";

	@Override
	protected void transformRequest(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject requestObject, final Handler<AsyncResult<RequestObject>> callBack) {
		final HttpServerRequest request = requestObject.getRequest();
		final StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
		uriBuilder.append(URI);

		final String type = request.getParam("type");
		final String status = request.getParam("status");
		final String partof = request.getParam("partof");
		final String organization = request.getParam("organization");
		final String zipcode = request.getParam("zipcode");
		final String city = request.getParam("city");
		final String address = request.getParam("address");

		// Each non-empty parameter adds name=value& in this fixed order, whatever order the caller
		// used. zipcode and city go out as address-postalcode and address-city. For status=active
		// and city=New York the URI is FHIR_CONTEXT +
		// /Location?status=active&address-city=New+York&_pretty=false.
		if (Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encodeQueryValue(status)).append("&");
		}
		if (Utils.isNotEmpty(type)) {
			uriBuilder.append("type=").append(encodeQueryValue(type)).append("&");
		}
		if (Utils.isNotEmpty(partof)) {
			uriBuilder.append("partof=").append(encodeQueryValue(partof)).append("&");
		}
		if (Utils.isNotEmpty(organization)) {
			uriBuilder.append("organization=").append(encodeQueryValue(organization)).append("&");
		}
		if (Utils.isNotEmpty(zipcode)) {
			uriBuilder.append("address-postalcode=").append(encodeQueryValue(zipcode)).append("&");
		}
		if (Utils.isNotEmpty(city)) {
			uriBuilder.append("address-city=").append(encodeQueryValue(city)).append("&");
		}
		if (Utils.isNotEmpty(address)) {
			uriBuilder.append("address=").append(encodeQueryValue(address)).append("&");
		}
		// Always appended last, so it closes the trailing & left by the filters and keeps the
		// query well formed even when no filter is given.
		uriBuilder.append("_pretty=false");

		// Seeded before the request goes out, so a list already sits under KEY before any response
		// arrives.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);
	}

	/**
	 * No null check here; every caller runs it only after Utils.isNotEmpty. Spaces stay as +
	 * because this is a query value, not a path segment.
	 */
	private static String encodeQueryValue(final String value) {
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(final Buffer buffer, final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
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
			// A final response equal to the BR status code, compared ignoring case, skips the
			// conversion and is passed on as it is.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				final List<PxLocation> locationList = new ArrayList<>();
				@SuppressWarnings("unchecked")
				final List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
				entryList.forEach(entry -> {
					final PxLocation pxLocation = new PxLocation();
					// Each entry's resource is cast to Location; any other resource type throws
					// and lands in the catch below.
					final Location location = (Location) entry.getResource();
					LocationResource.generateLocationPojo(pxLocation, location);
					locationList.add(pxLocation);
				});
				// An empty entry list still produces an SCS reply, carrying an empty list.
				requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, locationList)));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

}
