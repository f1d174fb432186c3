/*
 * Searches DocumentReference resources and answers with the collected bundle entries as a JSON
 * array. callAPI turns each non-empty request parameter into a query pair, seeds the local store
 * under KEY with an empty entry list and issues the GET. processResponse passes the body, KEY and
 * FHIR_CONTEXT to the base-class bundle helper, and transformResponse serializes the list found
 * under KEY. The stages share state only through that store entry, so KEY must stay the same in
 * both. transformRequest and filterResult pass the request object on unchanged.
 */
package com.selsadex.mw.fhir3.request.documentreference;

import ca.uhn.fhir.model.dstu2.resource.Bundle;

import com.google.gson.Gson;
import com.selsadex.mw.fhir3.request.Fhir3RequestFlow;
import com.selsadex.mw.fhir3.utils.StaticVariable;
import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * DocumentReference Resource search for the resources and returns the bundle of resources
 *
 */
public class DocumentReferenceGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(DocumentReferenceGetAll.class);

	/**
	 * Ends in "?" so the first query pair follows directly, and every pair appended later ends
	 * with "&".
	 */
	private static final String URI = "/DocumentReference?";

	/**
	 * Local store key for the entry list, also used as the label in error logs.
	 */
	private static final String KEY = "DocumentReferenceGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uriBuilder = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);
		// Request parameter names are read as they stand. relatedid and relatedref are sent as
		// related-id and related-ref, and the class parameter is held in className because class
		// is a Java keyword.
		String securitylabel = request.getParam("securitylabel");// token Search
		String relatedid = request.getParam("relatedid");// token Search
		String custodian = request.getParam("custodian");//reference search
		String author = request.getParam("author");// reference search
		String fromDate = request.getParam("fromDate");// date search
		String toDate = request.getParam("toDate");// date search
		String subject = request.getParam("subject");// reference search
		String format = request.getParam("format");// token Search
		String description = request.getParam("description");// String
		String language = request.getParam("language");// token search
		String encounter = request.getParam("encounter");//reference search
		String type = request.getParam("type");// token search
		String relation = request.getParam("relation");// token search
		String setting = request.getParam("setting");// token search
		String relatedref = request.getParam("relatedref");//reference search
		String patient = request.getParam("patient");//reference search
		String location = request.getParam("location");//reference search
		String event = request.getParam("event");// token search
		String relatesto = request.getParam("relatesto");//reference search
		String relationship = request.getParam("relationship");// token search
		String authenticator = request.getParam("authenticator");// reference search
		String className = request.getParam("class");// token search
		String facility = request.getParam("facility");// token search
		String status = request.getParam("status");// token search
		// Pairs are appended in this fixed order, each only when its value is non-empty, with the
		// value URL-encoded and a trailing "&". For example, patient=123 and status=current give
		// FHIR_CONTEXT + "/DocumentReference?patient=123&status=current&_pretty=true", since
		// patient is checked before status.
		if (Utils.isNotEmpty(securitylabel)) {
			uriBuilder.append("securitylabel=").append(encode(securitylabel)).append("&");
		}

		if (Utils.isNotEmpty(relatedid)) {
			uriBuilder.append("related-id=").append(encode(relatedid)).append("&");
		}
		if (Utils.isNotEmpty(custodian)) {
			uriBuilder.append("custodian=").append(encode(custodian)).append("&");
		}
		if (Utils.isNotEmpty(author)) {
			uriBuilder.append("author=").append(encode(author)).append("&");
		}
		if (Utils.isNotEmpty(fromDate)) {
			// fromDate and toDate both map to "created", as a lower and an upper bound. With both
			// set, the query holds created twice, e.g. "created=geA&created=leB&". The "ge" and
			// "le" are written unencoded.
			uriBuilder.append("created=ge").append(encode(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uriBuilder.append("created=le").append(encode(toDate)).append("&");
		}
		if (Utils.isNotEmpty(subject)) {
			uriBuilder.append("subject=").append(encode(subject)).append("&");
		}

		if (Utils.isNotEmpty(format)) {
			uriBuilder.append("format=").append(encode(format)).append("&");
		}
		if (Utils.isNotEmpty(description)) {
			uriBuilder.append("description=").append(encode(description)).append("&");
		}
		if (Utils.isNotEmpty(language)) {
			uriBuilder.append("language=").append(encode(language)).append("&");
		}
		if (Utils.isNotEmpty(encounter)) {
			uriBuilder.append("encounter=").append(encode(encounter)).append("&");
		}
		if (Utils.isNotEmpty(type)) {
			uriBuilder.append("type=").append(encode(type)).append("&");
		}
		if (Utils.isNotEmpty(relation)) {
			uriBuilder.append("relation=").append(encode(relation)).append("&");
		}
		if (Utils.isNotEmpty(setting)) {
			uriBuilder.append("setting=").append(encode(setting)).append("&");
		}
		if (Utils.isNotEmpty(relatedref)) {
			uriBuilder.append("related-ref=").append(encode(relatedref)).append("&");
		}
		if (Utils.isNotEmpty(patient)) {
			uriBuilder.append("patient=").append(encode(patient)).append("&");
		}
		if (Utils.isNotEmpty(location)) {
			uriBuilder.append("location=").append(encode(location)).append("&");
		}
		if (Utils.isNotEmpty(event)) {
			uriBuilder.append("event=").append(encode(event)).append("&");
		}
		if (Utils.isNotEmpty(relatesto)) {
			uriBuilder.append("relatesto=").append(encode(relatesto)).append("&");
		}
		if (Utils.isNotEmpty(relationship)) {
			uriBuilder.append("relationship=").append(encode(relationship)).append("&");
		}
		if (Utils.isNotEmpty(authenticator)) {
			uriBuilder.append("authenticator=").append(encode(authenticator)).append("&");
		}
		if (Utils.isNotEmpty(className)) {
			uriBuilder.append("class=").append(encode(className)).append("&");
		}
		if (Utils.isNotEmpty(facility)) {
			uriBuilder.append("facility=").append(encode(facility)).append("&");
		}
		if (Utils.isNotEmpty(status)) {
			uriBuilder.append("status=").append(encode(status)).append("&");
		}
		// Closing with _pretty=true follows the last trailing "&". With no parameters set, the
		// query is just "?_pretty=true".
		uriBuilder.append("_pretty=true");
		// The empty list is stored before the GET so that transformResponse reads a list under
		// KEY. If the list is still empty there, Gson writes "[]".
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uriBuilder.toString(), requestObject, callBack);

	}

	@Override
	protected void processResponse(Buffer buffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		// Passes the KEY under which callAPI stored the empty list and transformResponse reads it
		// back, along with FHIR_CONTEXT.
		processResponseForGetAllBundles(buffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<>(requestObject));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			// The unchecked cast is why the method suppresses warnings. A stored value that is not
			// a List fails here with ClassCastException, which the catch logs and returns as a
			// failed result.
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// Calling equalsIgnoreCase on the BR status code keeps a null final response from
			// throwing. When the final response equals that code in any letter case, it is left in
			// place; otherwise it is replaced by the entry list as a bare JSON array, not wrapped
			// in a reply object.
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<>(requestObject));
		} catch (Exception e) {
			// Any exception is logged under KEY and reported through the same callback as a failed
			// result.
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			callBack.handle(new AsyncResultImpl<>(requestObject, e));
		}
	}

	/**
	 * Same UTF-8 URL encoding as in the single read: null stays null and spaces become "+".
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
