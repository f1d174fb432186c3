/*
 * Serves a list of preset patients: it fetches each id from the dummyPatientIds setting from the
 * local core service, then pads every patient record with empty encounter and location fields.
 * callAPI sends one GET per id in parallel and tracks each request with a future. Once
 * CompositeFuture.all settles, it stores the collected JsonArray in the request's local store
 * under KEY. transformResponse reads that array back, so callAPI must run first on the same
 * RequestObject. The other hooks pass the request object through unchanged.
 */
package com.selsadex.mw.fhir3.request.patient;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxEncounter;
import com.selsadex.mw.fhirp.model.PxLocation;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Config;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClient;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatientGetAllDummy extends Fhir3RequestFlow{

	private static final Logger LOGGER = LoggerFactory.getLogger(PatientGetAllDummy.class);	
	private static final String KEY = "PatientGetAllDummy";
	
	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		List<Future> futureList = new ArrayList<>();
		JsonArray patientJsons = new JsonArray();
		String host ="localhost";
		// The core service is reached on localhost at the port configured as mw_core under
		// mw_ports.
		int port  = Config.getConfig("mw_ports").getInteger("mw_core");
		String patientIds = StaticVariable.FHIR_CONFIG.getString("dummyPatientIds");
		// split does not trim, so "p1, p2" asks for " p2". An empty setting still yields one empty
		// id, so the future list is never empty.
		List<String> patients = Arrays.asList(patientIds.split(","));
		// Vertx.currentContext() is null off a Vert.x thread, so callAPI must run inside a Vert.x
		// context; this client is shared by all requests and closed in the CompositeFuture
		// handler.
		HttpClient httpClient = Vertx.currentContext().owner().createHttpClient();
		// Fetch every configured dummy patient from the local core service
		patients.forEach(patientId->{
			Future future1 = Future.future();
			futureList.add(future1);
			String requestURI = "/fhirp/Patients/"+patientId;
			httpClient.get(port, host, requestURI, response -> {
				if(200 == response.statusCode()){
					response.bodyHandler(buffer->{
						JsonObject replyJson = buffer.toJsonObject().getJsonObject("reply");
						// Patients are added in the order their bodies arrive, not the order of
						// the configured ids.
						patientJsons.add(replyJson);
						future1.complete();
					});
				}else{
					LOGGER.error("Error in callAPI: {0}", response.statusMessage());
					// tryFail is used here and in the exception handler because either may fire
					// after the future has settled; tryFail then returns false instead of
					// throwing.
					future1.tryFail(new Exception(response.statusMessage()));
				}	
			}).exceptionHandler(future1::tryFail).end();
		});
		
		// The collected array is stored under KEY only after every per-patient future has
		// resolved; transformResponse reads it from there. The first failed patient fails the flow.
		CompositeFuture.all(futureList).setHandler(futureHandler->{
			// Runs once, either when every future has succeeded or when the first one fails; the
			// shared client is closed in both cases.
			httpClient.close();
			requestObject.getLocalStore().put(KEY, patientJsons);
			callBack.handle(new AsyncResultImpl<>(requestObject, futureHandler.cause()));
		});
	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			JsonArray patientJsons = (JsonArray) requestObject.getLocalStore().get(KEY);
			JsonArray finalJsonArray = new JsonArray();
			patientJsons.forEach(patient->{
				JsonObject patientJson = (JsonObject) patient;
				// Encoding fresh PxEncounter and PxLocation objects yields their default fields;
				// location is merged over encounter, so where both have a key the location value
				// wins.
				JsonObject encounterJson = new JsonObject(Json.encode(new PxEncounter()));
				JsonObject locationJson = new JsonObject(Json.encode(new PxLocation()));
				// The patient's own fields are merged in last, so the empty encounter and location
				// fields only fill keys the patient lacks.
				finalJsonArray.add(encounterJson.mergeIn(locationJson).mergeIn(patientJson));
			});
			// The padded array is wrapped in an SCS reply object and encoded to a string as the
			// final response.
			requestObject.setFinalRespose(Json.encode(Utils.getReplyObject(ReplyStatus.SCS, finalJsonArray)));
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// A missing or non-array value under KEY ends up here; the exception is logged with
			// KEY and passed to the callback, failing the flow.
			LOGGER.error("Error in transformResponse of {0}",e,KEY);	
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}

}
