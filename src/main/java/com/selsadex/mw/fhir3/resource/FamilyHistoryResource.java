/*
 * Serves family-member-history requests and maps HAPI DSTU2 FamilyMemberHistory resources onto
 * PxFamilyHistory. The GET handlers wrap the request in a RequestObject and run FamilyHistoryGet
 * or FamilyHistoryGetAll with reply as the callback, without checking query parameters first. The
 * other verbs go to invalidMethod. The static generateFamilyHistoryPojo copies identity,
 * relationship, birth and death details, then builds one PxCondition for each condition on the
 * history.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.composite.QuantityDt;
import ca.uhn.fhir.model.dstu2.resource.FamilyMemberHistory;
import ca.uhn.fhir.model.primitive.BooleanDt;
import ca.uhn.fhir.model.primitive.DateDt;
import ca.uhn.fhir.parser.DataFormatException;

import com.selsadex.mw.fhir3.request.familyhistory.FamilyHistoryGet;
import com.selsadex.mw.fhir3.request.familyhistory.FamilyHistoryGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxCondition;
import com.selsadex.mw.fhirp.model.PxFamilyHistory;
import com.selsadex.mw.fhirp.resource.BaseResource;

import io.vertx.core.http.HttpServerRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FamilyHistoryResource extends BaseResource {

    /**
     * Returned by getPath, which is defined near the end of the class.
     */
    private static final String PATH = "/FamilyMemberHistory*";

    @Override
    protected void get(HttpServerRequest request) {
        // Unlike handlers that validate parameters, this one dispatches straight away, so requests
        // with any query string reach the runner.
        RequestObject requestObject = new RequestObject(request);
        FamilyHistoryGet familyHistoryGet = new FamilyHistoryGet();
        familyHistoryGet.run(requestObject, this::reply);
    }

    @Override
    protected void getAll(HttpServerRequest request) {
        RequestObject requestObject = new RequestObject(request);
        FamilyHistoryGetAll familyHistoryGetAll = new FamilyHistoryGetAll();
        familyHistoryGetAll.run(requestObject, this::reply);
    }

    @Override
    protected void post(HttpServerRequest request) {
        // Only reads are served; every write verb and action are refused.
        invalidMethod(request);
    }

    @Override
    protected void action(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void delete(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void put(HttpServerRequest request) {
        invalidMethod(request);
    }

    @Override
    protected void patch(HttpServerRequest request) {
        invalidMethod(request);
    }

    public static void generateFamilyHistoryPojo(
            PxFamilyHistory pxFamilyHistory, FamilyMemberHistory familyMemberHistory) throws DataFormatException {

        // Only the id part of the resource id is stored, without the type or version.
        pxFamilyHistory.setFamilyMemberId(familyMemberHistory.getIdElement().getIdPart());

        // getReference yields the reference as an id, so "Patient/p1" stores "p1".
        String patientId = familyMemberHistory.getPatient().getReference().getIdPart();
        pxFamilyHistory.setPatientId(patientId);

        // Only the code of the first coding is stored; its system and display are dropped.
        String relationShip = familyMemberHistory.getRelationship().getCodingFirstRep().getCode();
        pxFamilyHistory.setRelationShip(relationShip);

        // Relative name
        pxFamilyHistory.setRelativeName(familyMemberHistory.getName());

        // Gender
        pxFamilyHistory.setGender(familyMemberHistory.getGender());

        // Birth is a choice type; only a DateDt gives a date, and any other form, or none, stores
        // null.
        String bornDate = familyMemberHistory.getBorn() instanceof DateDt
                ? ((DateDt) familyMemberHistory.getBorn()).getValueAsString() : null;
        pxFamilyHistory.setBornDate(bornDate);

        // A BooleanDt maps to YES or NO, and an unset boolean value fails on unboxing. A
        // DateDt means deceased on that date. Any other or absent value leaves both deceased
        // fields untouched.
        if(familyMemberHistory.getDeceased() instanceof BooleanDt) {
            BooleanDt booleanDt = (BooleanDt) familyMemberHistory.getDeceased();
            pxFamilyHistory.setDeceased(booleanDt.getValue() ? "YES" : "NO");
        } else if(familyMemberHistory.getDeceased() instanceof DateDt) {
            pxFamilyHistory.setDeceased("YES");
            String deceasedDate = ((DateDt)familyMemberHistory.getDeceased()).getValueAsString();
            pxFamilyHistory.setDeceasedDate(deceasedDate);
        }

        // The list starts empty, so a history with no conditions ends up with an empty list rather
        // than null.
        List<PxCondition> conditions = new ArrayList<>();
        pxFamilyHistory.setConditions(conditions);

        for(FamilyMemberHistory.Condition condition : familyMemberHistory.getCondition()) {
            // Condition
            PxCondition pxCondition = new PxCondition();
            // The condition name is the display of the first coding, not its code.
            String display = condition.getCode().getCodingFirstRep().getDisplay();
            pxCondition.setConditionName(display);

            // Comment
            pxCondition.setComment(condition.getNote().getText());

            // Comment date
            if(condition.getNote().getTime() != null) {
                pxCondition.setCommentDate(condition.getNote().getTime().toString());
            }
            // Onset Age
            BigDecimal onsetAge = condition.getOnset() instanceof QuantityDt
                    ? ((QuantityDt) condition.getOnset()).getValue() : null;
            // No quantity, or one without a value, leaves onset age unset. BigDecimal.toString keeps the
            // scale, so 45.0 becomes "45.0".
            if (null != onsetAge) {
                pxCondition.setOnsetAge(onsetAge.toString());
            }
            conditions.add(pxCondition);
        }

    }

    /**
     * The path pattern used by the base class to route requests here.
     */
    @Override
    protected String getPath() {
        return PATH;
    }
}
