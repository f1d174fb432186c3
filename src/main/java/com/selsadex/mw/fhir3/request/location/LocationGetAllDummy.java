/*
 * Answers a location list request with two fixed sample locations instead of calling any server.
 * Every stage except transformResponse hands the request object straight to the callback, so no
 * URI is built and the response buffer is ignored. transformResponse parses VALUE, takes its
 * Locations array and wraps it in an SCS reply.
 */
package com.selsadex.mw.fhir3.request.location;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

public class LocationGetAllDummy extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocationGetAllDummy.class);

	/**
	 * Used only as the label in error logs; nothing is stored under it.
	 */
	private static final String KEY = "LocationGetAllDummy";

	/**
	 * Fixed JSON with a Locations array of two records, ids 391 and 392, each carrying the same
	 * fifteen keys. Only the array is sent; the outer object is dropped.
	 */
	private static final String VALUE = "{\"Locations\": [" + "{" + "\"locationId\": \"391\","
			+ "\"locationName\": \"South Wing, second floor\"," + "\"primaryNumber\": \"9000000001\","
			+ "\"secondaryNumber\": null," + "\"faxNumber\": \"9888888888\","
			+ "\"locationEmail\": \"location1@clinic.example\"," + "\"area\": \"Galapagosweg 35, Building C\","
			+ "\"city\": \"Mumbai\"," + "\"state\": \"MH\"," + "\"country\": \"IND\"," + "\"zipcode\": \"411007\","
			+ "\"locationTypeCode\": \"Wing\"," + "\"type\": \"Ambulatory\"," + "\"status\": \"active\","
			+ "\"description\": \"Second floor of the Old South Wing, formerly in use by Psychiatry\"" + "},"
			+ "{\"locationId\": \"392\"," + "\"locationName\": \"East Wing, second floor\","
			+ "\"primaryNumber\": \"9000000002\"," + "\"secondaryNumber\": \"9000000003\","
			+ "\"faxNumber\": \"9777777777\"," + "\"locationEmail\": \"location2@clinic.example\","
			+ "\"area\": \"WhiteField 91, Building A\"," + "\"city\": \"Pune\"," + "\"state\": \"MH\","
			+ "\"country\": \"IND\"," + "\"zipcode\": \"411045\"," + "\"locationTypeCode\": \"Wing\","
			+ "\"type\": \"Ambulatory\"," + "\"status\": \"active\","
			+ "\"description\": \"Second floor of the New East Wing\"" + "}]}";

	@Override
	protected void transformRequest(final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(final RequestObject requestObject, final Handler<AsyncResult<RequestObject>> callBack) {
		// No outbound request: the stage completes at once with the request object as it came in.
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void processResponse(final Buffer buffer, final RequestObject requestObject,
			final Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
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
			// VALUE is parsed anew on each call, so each request gets its own JsonObject and
			// nothing parsed is shared between requests.
			final JsonObject jsonObject = new JsonObject(VALUE);
			final JsonArray jsonArray = jsonObject.getJsonArray("Locations");
			requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, jsonArray)));
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// A parse failure of VALUE is logged here and passed to the callback along with the
			// exception.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

}
