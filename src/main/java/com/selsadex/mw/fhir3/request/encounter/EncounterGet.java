/*
 * Reads one Encounter by id and answers with it mapped to a PxEncounter inside a success reply.
 * callAPI issues the GET on the id path, and processResponse hands the body and KEY to the
 * base-class helper. transformResponse reads the Encounter back from the local store under KEY,
 * converts it through EncounterResource and encodes the reply. The other two stages pass the
 * request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.encounter;

import ca.uhn.fhir.model.dstu2.resource.Encounter;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.EncounterResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxEncounter;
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

/**
 * 
 *
 * Reads an Encounter instance by resource Id
 *
 */
public class EncounterGet extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(EncounterGet.class);

	private static final String URI = "/Encounter/";

	private static final String KEY = "EncounterGet";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		// The id is URL-encoded, so id 7 gives FHIR_CONTEXT + "/Encounter/7" and any slash in it
		// becomes %2F.
		String uriString = StaticVariable.FHIR_CONTEXT + URI + encode(requestObject.getRequest().getParam("id"));
		processGETRequest(uriString, requestObject, callBack);
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetResource(buffer, KEY, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// With nothing stored under KEY, the final response is left as set earlier. A stored
			// value of another type throws ClassCastException and ends in the catch as a failed
			// result.
			Encounter encounter = (Encounter) requestObject.getLocalStore().get(KEY);
			if (null != encounter) {
				PxEncounter pxEncounter = new PxEncounter();
				EncounterResource.generateEncounterPojo(pxEncounter, encounter);
				// The PxEncounter is turned into a JsonObject via Json.encode before it goes into
				// the SCS reply, and the reply's encode gives the final response string.
				requestObject.setFinalRespose(Utils.getReplyObject(ReplyStatus.SCS, new JsonObject(Json.encode(pxEncounter)))
						.encode());
			}	
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}

	}

	/**
	 * URL-encodes as UTF-8 and returns null as null.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
