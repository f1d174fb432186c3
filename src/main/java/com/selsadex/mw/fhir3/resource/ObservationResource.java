/*
 * Serves read-only observation requests and flattens a DSTU2 Observation into a PxObservation. get
 * and getAll wrap the request in a RequestObject and run a new ObservationGet or ObservationGetAll
 * with reply as the callback, without any query parameter check; other verbs go to invalidMethod.
 * generateObservationPojo copies references, status and timing, then passes quantity readings,
 * taken either from the observation itself or from its components, through extractValueUnit into
 * three StringBuilders that stay aligned entry by entry.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.api.IDatatype;
import ca.uhn.fhir.model.dstu2.composite.PeriodDt;
import ca.uhn.fhir.model.dstu2.composite.QuantityDt;
import ca.uhn.fhir.model.dstu2.composite.ResourceReferenceDt;
import ca.uhn.fhir.model.dstu2.resource.Observation;
import ca.uhn.fhir.model.primitive.DateTimeDt;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.observation.ObservationGet;
import com.selsadex.mw.fhir3.request.observation.ObservationGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxObservation;
import com.selsadex.mw.fhirp.resource.BaseResource;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.List;

public class ObservationResource extends BaseResource {

    private static final String PATH = "/Observations*";

    @Override
    protected String getPath() { return PATH; }

    @Override
    protected void get(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        ObservationGet observationGet = new ObservationGet();
        observationGet.run(requestObject, this::reply);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        ObservationGetAll observationGetAll = new ObservationGetAll();
        observationGetAll.run(requestObject, this::reply);
    }

    @Override
    protected void post(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void action(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void delete(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void put(HttpServerRequest request) { invalidMethod(request); }

    @Override
    protected void patch(HttpServerRequest request) { invalidMethod(request); }

    /**
     * Writes into pxObservation in place; the patient comes from subject, and eventCodeId receives
     * the observation's own id part rather than a code.
     */
    public static void generateObservationPojo(PxObservation pxObservation, Observation observation)
            throws DataFormatException{

        String encounterId = observation.getEncounter().getReferenceElement().getIdPart();
        pxObservation.setEncounterId(encounterId);

        String patientId = observation.getSubject().getReferenceElement().getIdPart();
        pxObservation.setPatientId(patientId);

        String resultStatus = observation.getStatus();
        pxObservation.setResultStatusString(resultStatus);

        String eventCodeId = observation.getIdElement().getIdPart();
        pxObservation.setEventCodeId(eventCodeId);

        // effective is a choice type: a DateTimeDt sets only createdDate, a PeriodDt sets
        // createdDate from its start and endDate from its end, and any other type or no value sets
        // neither field.
        IDatatype idt = observation.getEffective();
        if (null != idt && idt instanceof DateTimeDt) {
            String createdDate = ((DateTimeDt) idt).getValueAsString();
            pxObservation.setCreatedDate(createdDate);
        } else if (null != idt && idt instanceof PeriodDt) {
            String createdDate = ((PeriodDt)idt).getStartElement().getValueAsString();
            pxObservation.setCreatedDate(createdDate);
            String endDate = ((PeriodDt)idt).getEndElement().getValueAsString();
            pxObservation.setEndDate(endDate);
        }

        // Normalcy state is the display text of the first interpretation coding.
        String normalcyState = observation.getInterpretation().getCodingFirstRep().getDisplay();
        pxObservation.setNormalcyState(normalcyState);

        // Holds one id per performer reference, in list order; with no performers an empty list is
        // stored.
        List<String> performActionPrsnlIds = new ArrayList<>();

        List<ResourceReferenceDt> performersList = observation.getPerformer();
        performersList.forEach(performer -> {
            performActionPrsnlIds.add(performer.getReferenceElement().getIdPart());
        });
        pxObservation.setPerformActionPrsnlId(performActionPrsnlIds);

        StringBuilder eventValueSb = new StringBuilder();
        StringBuilder eventUnitSb = new StringBuilder();
        StringBuilder eventDescriptionSb = new StringBuilder();

        // The top-level value and the components are alternatives: with no components the
        // observation's value is paired with its code display, and once any component exists the
        // top-level value is ignored and each component uses its own code display.
        List<Observation.Component> components = observation.getComponent();
        if(Utils.isEmpty(components)) {	//if there is no component
            IDatatype valueIdt = observation.getValue();
            String eventDescription = observation.getCode().getCodingFirstRep().getDisplayElement().getValueAsString();
            // A null value adds nothing, so the builders stay empty and the setters below store
            // empty strings.
            if(null != valueIdt){
                extractValueUnit(valueIdt, eventDescription, eventValueSb, eventUnitSb, eventDescriptionSb);
            }
        } else {	//there are components

            // Filtering null values here means a component without a value adds no entry to any of
            // the three builders.
            components.stream().filter(predicate -> null != predicate.getValue())
                    .forEach(component -> extractValueUnit(component.getValue(),
                    component.getCode().getCodingFirstRep().getDisplayElement().getValueAsString(),
                    eventValueSb, eventUnitSb, eventDescriptionSb));
        }

        // drop the trailing "/" separator, if anything was collected
        pxObservation.setDescription(eventDescriptionSb.length() > 0 ? eventDescriptionSb.substring(0, eventDescriptionSb.length()-1) : "");
        // Because entries are appended together, splitting each stored string on "/" pairs the nth
        // description with the nth value and unit; "120/80/" becomes "120/80".
        pxObservation.setEventValue(eventValueSb.length() > 0 ? eventValueSb.substring(0, eventValueSb.length()-1) : "");
        pxObservation.setEventUnit(eventUnitSb.length() > 0 ? eventUnitSb.substring(0, eventUnitSb.length()-1) : "");

    }

    /**
     * A value that is not a QuantityDt has no unit and is skipped. An entry is appended only when value, unit and description are all
     * non-empty, which keeps the three builders aligned position by position. For example,
     * Systolic 120 mmHg and Diastolic 80 mmHg give "Systolic/Diastolic/", "120/80/" and
     * "mmHg/mmHg/".
     */
    protected static void extractValueUnit(IDatatype valueIdt, String eventDescription,
                                           StringBuilder eventValueSb, StringBuilder eventUnitSb, StringBuilder eventDescriptionSb)
            throws DataFormatException {
        if (!(valueIdt instanceof QuantityDt)) {
            return;
        }
        String eventValue = ((QuantityDt)valueIdt).getValueElement().getValueAsString();
        // A quantity whose unit element is empty is dropped by the check below even when it
        // carries a value.
        String eventUnit = ((QuantityDt)valueIdt).getUnit();
        // If, say, a unit were missing and only the value and description were appended, the next
        // reading's unit would line up with the wrong value.
        if(Utils.isNotEmpty(eventValue) && Utils.isNotEmpty(eventUnit) && Utils.isNotEmpty(eventDescription)){
            eventDescriptionSb.append(eventDescription).append("/");
            eventValueSb.append(eventValue).append("/");
            eventUnitSb.append(eventUnit).append("/");
        }
    }
}
