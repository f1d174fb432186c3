/*
 * Serves allergy reads and converts HAPI FHIR AllergyIntolerance resources into PxAllergy objects.
 * The get and getAll overrides wrap the Vert.x request in a RequestObject and pass it to a new
 * AllergyGet or AllergyGetAll, whose result comes back through reply. All write and action methods
 * go to invalidMethod. Unlike the sibling resources, neither read path checks query parameters
 * first. generateAllergyPojo is a public static mapper that writes each field straight onto the
 * PxAllergy it is given.
 */
package com.selsadex.mw.fhir3.resource;

import ca.uhn.fhir.model.dstu2.resource.AllergyIntolerance;

import com.selsadex.mw.fhir3.request.allergy.AllergyGet;
import com.selsadex.mw.fhir3.request.allergy.AllergyGetAll;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.model.PxAllergy;
import com.selsadex.mw.fhirp.resource.BaseResource;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.http.HttpServerRequest;

import java.util.ArrayList;
import java.util.List;

public class AllergyResource extends BaseResource
{
	@Override
	protected String getPath()
	{
		return "/Allergies*";
	}

	@Override
	protected void get(HttpServerRequest request)
	{
		RequestObject requestObject = new RequestObject(request);

		AllergyGet allergyGet = new AllergyGet();

		// A new AllergyGet is built for each request, and this::reply is the callback that
		// receives its outcome, so no state is shared between calls.
		allergyGet.run(requestObject, this::reply);

	}

	@Override
	protected void getAll(HttpServerRequest request)
	{
		RequestObject requestObject = new RequestObject(request);

		AllergyGetAll allergyGetAll = new AllergyGetAll();

		allergyGetAll.run(requestObject, this::reply);
	}

	@Override
	protected void post(HttpServerRequest request)
	{
		invalidMethod(request);

	}

	@Override
	protected void action(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	@Override
	protected void delete(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	@Override
	protected void put(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	@Override
	protected void patch(HttpServerRequest request)
	{
		invalidMethod(request);
	}

	/**
	 * Fills pxAllergy in place and returns nothing, so any fields it does not set keep whatever
	 * pxAllergy already held.
	 */
	public static void generateAllergyPojo(PxAllergy pxAllergy, AllergyIntolerance allergy)
			throws ca.uhn.fhir.parser.DataFormatException
	{
		String allergyId = allergy.getIdElement().getIdPart();
		pxAllergy.setAllergyId(allergyId);

		// Only the id part of the patient reference is kept, so a reference such as Patient/123
		// yields 123.
		String patientId = allergy.getPatient().getReferenceElement().getIdPart();
		pxAllergy.setPatientId(patientId);

		//Substances
		List<String> substances = new ArrayList<>();
		List<AllergyIntolerance.Reaction> reactionList = allergy.getReaction();
		// Adds one entry per coding of each reaction's substance. For example, one reaction coded
		// A and B plus another coded C gives [A, B, C], while the reactions array below gets two
		// entries, so the indices of the two arrays do not line up.
		reactionList.forEach(reaction ->  reaction.getSubstance().getCoding().forEach(code -> substances.add(code.getDisplay())));
		pxAllergy.setSubstances(substances.toArray(new String[substances.size()]));

		//Reactions
		List<String> reactions = new ArrayList<>();
		// HAPI's FirstRep getters create an empty element when the list is empty, so a reaction
		// with no manifestation still adds an entry instead of throwing.
		reactionList.forEach(reaction -> reactions.add(reaction.getManifestationFirstRep().getCodingFirstRep().getDisplay()));
		pxAllergy.setAllergiesReactionsArray(reactions.toArray(new String[reactions.size()]));

		String status = allergy.getStatus();
		pxAllergy.setStatus(status);
		// The raw status string fills both the status and the status-code fields, with no mapping
		// between them.
		pxAllergy.setStatusCode(status);

		String category = allergy.getCategory();
		pxAllergy.setCategory(category);

		String lastOccurence = allergy.getLastOccurenceElement().getValueAsString();
		pxAllergy.setLastOccurence(lastOccurence);

		String notes = allergy.getNote().getTextElement().getValueAsString();
		pxAllergy.setNotes(notes);

		String type = allergy.getType();
		pxAllergy.setAllergyTypeId(type);
		pxAllergy.setAllergyTypeName(type);

		// Only the first reaction's severity is used, and later reactions are ignored.
		String severity = allergy.getReactionFirstRep().getSeverity();
		pxAllergy.setSeverityId(severity);
		pxAllergy.setSeverityName(severity);

		// Fall back to the first reaction's onset when the allergy has none
		String onset = allergy.getOnsetElement().getValueAsString();
		if (Utils.isEmpty(onset))
		{
			onset = allergy.getReactionFirstRep().getOnsetElement().getValueAsString();
		}
		// The same onset string fills both the date and the precision fields.
		pxAllergy.setOnsetDate(onset);
		pxAllergy.setOnsetPrecisionString(onset);

		// Takes the recorder's display text, not its reference id.
		String recorder = allergy.getRecorder().getDisplay().getValueAsString();
		pxAllergy.setCreatedByName(recorder);

		String recordDate = allergy.getRecordedDateElement().getValueAsString();
		pxAllergy.setCreatedDate(recordDate);
	}
}
