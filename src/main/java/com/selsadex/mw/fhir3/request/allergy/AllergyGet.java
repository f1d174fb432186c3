/*
 * Fetches one AllergyIntolerance by the request's id parameter and turns it into a reply. callAPI
 * builds the resource path and issues the GET. processResponse passes the body to the inherited
 * single-resource handler with KEY, and transformResponse reads the local store under that same
 * KEY. transformRequest and filterResult hand the RequestObject straight to their callback, and
 * every step reports through the callback it is given.
 */
package com.selsadex.mw.fhir3.request.allergy;

import ca.uhn.fhir.model.dstu2.resource.AllergyIntolerance;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.AllergyResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxAllergy;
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

@SuppressWarnings("rawtypes")
public class AllergyGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AllergyGet.class);

	/**
	 * The trailing slash lets the encoded id be appended directly, so id "42" gives FHIR_CONTEXT +
	 * "/AllergyIntolerance/42".
	 */
	private static final String URI = "/AllergyIntolerance/";

	/**
	 * Local-store key given to processResponseForGetResource and read back in transformResponse,
	 * so both places must use the same value.
	 */
	private static final String KEY = "AllergyGet";

	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		String uriString = StaticVariable.FHIR_CONTEXT + URI
				+ encode(requestObject.getRequest().getParam("id"));

		processGETRequest(uriString, requestObject, callBack);

	}

	/**
	 * Form-encodes with UTF-8, so a space becomes "+" and "/" becomes "%2F", which keeps the id
	 * inside one path segment. UTF-8 is always supported, so the IllegalStateException wrap is not
	 * expected to run.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void processResponse(Buffer respBuffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {

		processResponseForGetResource(respBuffer, KEY, requestObject, callBack);
	}

	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {

		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

	}

	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {

			AllergyIntolerance allergy = (AllergyIntolerance) requestObject.getLocalStore().get(KEY);

			// When nothing is stored under KEY, the final response is left as it already was.
			if (null != allergy) {
				PxAllergy pxAllergy = new PxAllergy();
				AllergyResource.generateAllergyPojo(pxAllergy, allergy);
				// The POJO goes through Json.encode and back into a JsonObject, so it sits in the
				// SCS reply as a JSON object rather than as a string.
				requestObject.setFinalRespose(
						Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxAllergy))).encode());
			}

			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));

		} catch (Exception e) {
			// Failures, including a stored value that is not an AllergyIntolerance and fails the
			// cast above, go to the callback as a failed result rather than being thrown.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));

		}

	}
}
