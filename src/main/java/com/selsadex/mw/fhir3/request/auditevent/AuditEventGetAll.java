/*
 * Searches AuditEvent resources with up to eighteen optional filters from the incoming request and
 * returns the matching bundle entries as a JSON array. callAPI turns each present parameter into
 * an encoded name=value& pair, stores a new empty entry list in the local store under KEY, and
 * then issues the GET. processResponse passes the reply, KEY and the FHIR context to
 * processResponseForGetAllBundles. transformResponse serializes the list under KEY with Gson,
 * leaving the final response alone when it already equals the BR status code.
 */
package com.selsadex.mw.fhir3.request.auditevent;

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

public class AuditEventGetAll extends Fhir3RequestFlow {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuditEventGetAll.class);
	/**
	 * The trailing "?" means each filter can be appended directly as a name=value& pair.
	 */
	private static final String URI = "/AuditEvent?";
	private static final String KEY = "AuditEventGetAll";

	@Override
	protected void transformRequest(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void callAPI(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		HttpServerRequest request = requestObject.getRequest();
		StringBuilder uri = new StringBuilder(StaticVariable.FHIR_CONTEXT + URI);

		// These incoming parameter names mostly match the search names sent. The exceptions are
		// fromDate and toDate, which both become date, and objecttype, which becomes object-type.
		String fromDate = request.getParam("fromDate");
		String toDate = request.getParam("toDate");
		String address = request.getParam("address");
		String source = request.getParam("source");
		String type = request.getParam("type");
		String altid = request.getParam("altid");
		String participant = request.getParam("participant");
		String reference = request.getParam("reference");
		String site = request.getParam("site");
		String subtype = request.getParam("subtype");
		String identity = request.getParam("identity");
		String patient = request.getParam("patient");
		String objecttype = request.getParam("objecttype");
		String name = request.getParam("name");
		String action = request.getParam("action");
		String user = request.getParam("user");
		String desc = request.getParam("desc");
		String policy = request.getParam("policy");

		// Both bounds use the search name date, with the comparator written unencoded right after
		// "=". fromDate=A and toDate=B give "date=geA&date=leB&", two date parameters that
		// together bound a range. Either bound may be sent alone.
		if (Utils.isNotEmpty(fromDate)) {
			uri.append("date").append("=ge").append(encode(fromDate)).append("&");
		}
		if (Utils.isNotEmpty(toDate)) {
			uri.append("date").append("=le").append(encode(toDate)).append("&");
		}
		// Each remaining filter follows the same pattern: it is skipped unless Utils.isNotEmpty
		// accepts it, and otherwise appended as an encoded value with a trailing "&".
		if (Utils.isNotEmpty(address)) {
			uri.append("address").append("=").append(encode(address)).append("&");
		}
		if (Utils.isNotEmpty(source)) {
			uri.append("source").append("=").append(encode(source)).append("&");
		}
		if (Utils.isNotEmpty(type)) {
			uri.append("type").append("=").append(encode(type)).append("&");
		}
		if (Utils.isNotEmpty(altid)) {
			uri.append("altid").append("=").append(encode(altid)).append("&");
		}
		if (Utils.isNotEmpty(participant)) {
			uri.append("participant").append("=").append(encode(participant)).append("&");
		}
		if (Utils.isNotEmpty(reference)) {
			uri.append("reference").append("=").append(encode(reference)).append("&");
		}
		if (Utils.isNotEmpty(site)) {
			uri.append("site").append("=").append(encode(site)).append("&");
		}
		if (Utils.isNotEmpty(subtype)) {
			uri.append("subtype").append("=").append(encode(subtype)).append("&");
		}
		if (Utils.isNotEmpty(identity)) {
			uri.append("identity").append("=").append(encode(identity)).append("&");
		}
		if (Utils.isNotEmpty(patient)) {
			uri.append("patient").append("=").append(encode(patient)).append("&");
		}
		if (Utils.isNotEmpty(objecttype)) {
			// Sent under the hyphenated search name object-type.
			uri.append("object-type").append("=").append(encode(objecttype)).append("&");
		}
		if (Utils.isNotEmpty(name)) {
			uri.append("name").append("=").append(encode(name)).append("&");
		}
		if (Utils.isNotEmpty(action)) {
			uri.append("action").append("=").append(encode(action)).append("&");
		}
		if (Utils.isNotEmpty(user)) {
			uri.append("user").append("=").append(encode(user)).append("&");
		}
		if (Utils.isNotEmpty(desc)) {
			uri.append("desc").append("=").append(encode(desc)).append("&");
		}
		if (Utils.isNotEmpty(policy)) {
			uri.append("policy").append("=").append(encode(policy)).append("&");
		}
		// Always added last, and it absorbs the trailing "&" left by the final filter. For
		// example, patient=7 and action=R give "...AuditEvent?patient=7&action=R&_pretty=true".
		uri.append("_pretty=true");
		// Stored before the GET goes out, so the response handling finds a list under KEY. It
		// replaces whatever was there before.
		requestObject.getLocalStore().put(KEY, new ArrayList<Bundle.Entry>());
		processGETRequest(uri.toString(), requestObject, callBack);
	}

	private static String encode(String value) {
		try {
			// Form encoding suits query values. A time-zone suffix such as "+01:00" is sent as
			// "%2B01%3A00", so its plus is not read as a space.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void processResponse(Buffer responseBuffer, RequestObject requestObject,
			Handler<AsyncResult<RequestObject>> callBack) {
		processResponseForGetAllBundles(responseBuffer, KEY, StaticVariable.FHIR_CONTEXT, requestObject, callBack);
	}

	@Override
	protected void filterResult(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
	}

	@Override
	protected void transformResponse(RequestObject requestObject, Handler<AsyncResult<RequestObject>> callBack) {
		try {
			@SuppressWarnings("unchecked")
			List<Bundle.Entry> entryList = (List<Bundle.Entry>) requestObject.getLocalStore().get(KEY);
			// Only a final response equal to the BR status code, compared without regard to case,
			// survives. Anything else becomes the serialized entry list, and an empty search gives
			// "[]".
			if (!ReplyStatus.BR.getStatusCode().equalsIgnoreCase(requestObject.getFinalRespose())) {
				requestObject.setFinalRespose(new Gson().toJson(entryList));
			}
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject));
		} catch (Exception e) {
			LOGGER.error("Error in transformResponse of {0}", e, KEY);
			// Reports failure with the same RequestObject and the caught exception.
			callBack.handle(new AsyncResultImpl<RequestObject>(requestObject, e));
		}
	}
}
