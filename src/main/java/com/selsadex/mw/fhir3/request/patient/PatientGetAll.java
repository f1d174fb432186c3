/*
 * Lists patients by searching Encounter resources with "_include=*", so each encounter comes back
 * joined with the patient and location it references. callAPI builds the query from optional
 * filters and puts an empty list under KEY before the GET is sent. processResponse hands the body
 * and KEY to the shared bundle handler. transformResponse sorts the stored entries by resource
 * type into maps keyed by id. It pairs each encounter with its patient and location, merges the
 * three into one flat object, and wraps the array in an SCS reply, unless the final response
 * already holds the BR status code.
 */
package com.selsadex.mw.fhir3.request.patient;

import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.resource.Encounter;
import ca.uhn.fhir.model.dstu2.resource.Location;
import ca.uhn.fhir.model.dstu2.resource.Patient;
import ca.uhn.fhir.model.dstu2.valueset.ResourceTypeEnum;

import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.resource.EncounterResource;
import com.selsadex.mw.fhir3.resource.LocationResource;
import com.selsadex.mw.fhir3.resource.PatientResource;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxEncounter;
import com.selsadex.mw.fhirp.model.PxLocation;
import com.selsadex.mw.fhirp.model.PxPatient;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This verticle is used to get Patient Details of all patient. It calls FHIR3 APIs to fetch the
 * Patient data, and send it to user with some filter in between.
 *
 */

public class PatientGetAll extends Fhir3RequestFlow {

  private static final Logger LOGGER = LoggerFactory.getLogger(PatientGetAll.class);

  /**
   * The search targets Encounter, not Patient; Patient and Location entries arrive only as
   * included resources.
   */
  private static final String URI = "/Encounter?";

  private static final String KEY = "PatientGetAll";

  /**
   * These keys name the parts of each per-encounter object built inside transformResponse. They do
   * not appear in the merged output.
   */
  private static final String ENCOUNER = "encounter";

  private static final String PATIENT = "patient";

  private static final String LOCATION = "location";

  /**
   * UTF-8 form encoding with spaces written as "%20" instead of "+": "x y" becomes "x%20y". A
   * literal "+" is already "%2B" before the replace. Null returns null.
   */
  private static String encodeParam(String value) {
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
  protected void transformRequest(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void callAPI(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {

    HttpServerRequest request = requestObject.getRequest();
    // With status=finished and location=L1 the URI ends in
    // "/Encounter?status=finished&location=L1&_pretty=false&_include=*". Filters are appended in
    // the order of the code, and absent ones are skipped.
    StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT);
    uriBuilder.append(URI);

    String type = request.getParam("type");
    String status = request.getParam("status");
    String partof = request.getParam("partof");
    String location = request.getParam("location");
    String practitioner = request.getParam("practitioner");
    String participant = request.getParam("participant");
    String appointment = request.getParam("appointment");
    String condition = request.getParam("condition");
    String episodeofcare = request.getParam("episodeofcare");
    String identifier = request.getParam("identifier");
    String incomingreferral = request.getParam("incomingreferral");
    String indication = request.getParam("indication");
    String fromDate = request.getParam("fromDate");
    String toDate = request.getParam("toDate");

    if (Utils.isNotEmpty(status)) {
      uriBuilder.append("status=").append(encodeParam(status)).append("&");
    }

    if (Utils.isNotEmpty(type)) {
      uriBuilder.append("type=").append(encodeParam(type)).append("&");
    }

    if (Utils.isNotEmpty(location)) {
      uriBuilder.append("location=").append(encodeParam(location)).append("&");
    }

    if (Utils.isNotEmpty(practitioner)) {
      uriBuilder.append("practitioner=").append(encodeParam(practitioner)).append("&");
    }

    if (Utils.isNotEmpty(participant)) {
      uriBuilder.append("participant=").append(encodeParam(participant)).append("&");
    }

    if (Utils.isNotEmpty(identifier)) {
      uriBuilder.append("identifier=").append(encodeParam(identifier)).append("&");
    }

    if (Utils.isNotEmpty(appointment)) {
      uriBuilder.append("appointment=").append(encodeParam(appointment)).append("&");
    }

    if (Utils.isNotEmpty(condition)) {
      uriBuilder.append("condition=").append(encodeParam(condition)).append("&");
    }

    if (Utils.isNotEmpty(episodeofcare)) {
      uriBuilder.append("episodeofcare=").append(encodeParam(episodeofcare)).append("&");
    }

    if (Utils.isNotEmpty(partof)) {
      // The incoming "partof" is sent as the search name "part-of". The other filter names are
      // used unchanged.
      uriBuilder.append("part-of=").append(encodeParam(partof)).append("&");
    }

    if (Utils.isNotEmpty(incomingreferral)) {
      uriBuilder.append("incomingreferral=").append(encodeParam(incomingreferral)).append("&");
    }

    if (Utils.isNotEmpty(indication)) {
      uriBuilder.append("indication=").append(encodeParam(indication)).append("&");
    }

    if (Utils.isNotEmpty(fromDate)) {
      // Both bounds reuse the name "date". Only the value is encoded, so both bounds give
      // "date=geF&date=leT&".
      uriBuilder.append("date=ge").append(encodeParam(fromDate)).append("&");
    }

    if (Utils.isNotEmpty(toDate)) {
      uriBuilder.append("date=le").append(encodeParam(toDate)).append("&");
    }

    // "_include=*" is the FHIR search option that asks the server to add referenced resources to
    // the bundle. That is where the Patient and Location entries handled in transformResponse come
    // from. Every filter ends in "&", so this closes the query.
    uriBuilder.append("_pretty=false").append("&_include=*");

    // Putting an empty array in the LocalMap to append entries later
    requestObject.getLocalStore().put(KEY, new ArrayList<>());

    // The empty list is stored before the GET goes out, so the response handler finds it under
    // KEY.
    processGETRequest(uriBuilder.toString(), requestObject, callBack);
  }

  @Override
  protected void processResponse(Buffer buffer, RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {

    processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject,
        callBack);
  }

  @Override
  protected void filterResult(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {
    callBack.handle(new AsyncResultImpl<>(requestObject));
  }

  @Override
  protected void transformResponse(RequestObject requestObject,
      Handler<AsyncResult<RequestObject>> callBack) {
    try {

      // If the final response already equals the BR status code, it is kept and none of the
      // merging runs.
      if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
        JsonArray combinedJsons = new JsonArray();
        Map<String, PxPatient> patientMap = new HashMap<>();
        Map<String, PxLocation> locationMap = new HashMap<>();
        Map<String, PxEncounter> encounterMap = new HashMap<>();

        // Unchecked cast: a non-List value throws into the catch. Element types are not checked
        // until each entry is used.
        List<Bundle.Entry> entryList =
            (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);

        // Resource names are compared without regard to case, and types other than the three
        // handled are skipped. If two entries give the same id, the later one replaces the earlier
        // in its map.
        entryList.forEach(entry -> {
          String resourceType = entry.getResource().getResourceName();
          if (ResourceTypeEnum.ENCOUNTER.getCode().equalsIgnoreCase(resourceType)) {
            PxEncounter pxEncounter = new PxEncounter();
            Encounter encounter = (Encounter) entry.getResource();
            EncounterResource.generateEncounterPojo(pxEncounter, encounter);
            encounterMap.put(pxEncounter.getEncounterId(), pxEncounter);
          } else if (ResourceTypeEnum.PATIENT.getCode().equalsIgnoreCase(resourceType)) {
            PxPatient pxPatient = new PxPatient();
            Patient patient = (Patient) entry.getResource();
            PatientResource.generatePatientPojo(pxPatient, patient);
            patientMap.put(pxPatient.getPatientId(), pxPatient);
          } else if (ResourceTypeEnum.LOCATION.getCode().equalsIgnoreCase(resourceType)) {
            PxLocation pxLocation = new PxLocation();
            Location location = (Location) entry.getResource();
            LocationResource.generateLocationPojo(pxLocation, location);
            locationMap.put(pxLocation.getLocationId(), pxLocation);
          }
        });

        // encounterMap is a HashMap, so rows come out in an unspecified order, not in bundle
        // order.
        Iterator<Map.Entry<String, PxEncounter>> itr = encounterMap.entrySet().iterator();

        while (itr.hasNext()) {
          JsonObject jsonObject = new JsonObject();
          PxEncounter encounter = itr.next().getValue();
          // Each pojo is encoded to text and parsed back into a JsonObject so it can be nested and
          // merged as JSON.
          jsonObject.put(ENCOUNER, new JsonObject(io.vertx.core.json.Json.encode(encounter)));

          // The patient part, and the location part below, is added only when the encounter names
          // an id. Otherwise the key is absent and the defaults in the second pass apply.
          if (Utils.isNotEmpty(encounter.getPatientId())) {
            jsonObject.put(PATIENT, new JsonObject(
                io.vertx.core.json.Json.encode(patientMap.get(encounter.getPatientId()))));
          }

          if (Utils.isNotEmpty(encounter.getLocationId())) {
            jsonObject.put(LOCATION, new JsonObject(
                io.vertx.core.json.Json.encode(locationMap.get(encounter.getLocationId()))));
          }

          combinedJsons.add(jsonObject);
        }

        JsonArray finalJsonArray = new JsonArray();

        // The second pass flattens each three-part object into one object per encounter.
        combinedJsons.forEach(patient -> {

          JsonObject jsonObject = (JsonObject) patient;

          JsonObject encounterJson = jsonObject.getJsonObject(ENCOUNER,
              new JsonObject(io.vertx.core.json.Json.encode(new PxEncounter())));

          // A missing part defaults to the JSON of a freshly built empty pojo, so each merge
          // always gets an object.
          JsonObject patientJson = jsonObject.getJsonObject(PATIENT,
              new JsonObject(io.vertx.core.json.Json.encode(new PxPatient())));

          JsonObject locationJson = jsonObject.getJsonObject(LOCATION,
              new JsonObject(io.vertx.core.json.Json.encode(new PxLocation())));

          // mergeIn copies every key and overwrites on a clash. So when a key appears in more than
          // one part, the location value beats the patient value, and the patient value beats the
          // encounter value.
          encounterJson.mergeIn(patientJson).mergeIn(locationJson);
          finalJsonArray.add(encounterJson);
        });

        // The flattened array is wrapped in an SCS reply object and encoded to the final string.
        requestObject.setFinalRespose(io.vertx.core.json.Json
            .encode(Utils.getReplyObject(ReplyStatus.SCS, finalJsonArray)));
      }
      callBack.handle(new AsyncResultImpl<>(requestObject));
    } catch (Exception e) {
      LOGGER.error("Error in transformResponse of {0}", e, KEY);
      // The error is returned together with the request object.
      callBack.handle(new AsyncResultImpl<>(requestObject, e));
    }
  }
}
