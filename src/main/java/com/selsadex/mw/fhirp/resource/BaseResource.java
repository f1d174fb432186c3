/*
 * Base for REST resources: getResourceHandler pairs the subclass path with handle, which sends
 * each HTTP method to an abstract subclass method, splitting GET into get or getAll by the URI's
 * shape. Subclasses finish requests through reply, which turns the RequestObject's final response
 * into an HTTP reply. The other helpers send fixed error replies for unsupported methods and bad
 * query params.
 */
package com.selsadex.mw.fhirp.resource;

import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mw.fhirp.core.ResourseHandler;
import com.selsadex.mwcommons.pojo.ReplyStatus;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.AsyncResult;
import io.vertx.core.MultiMap;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;
import java.util.List;

public abstract class BaseResource {

	protected abstract void get(HttpServerRequest req);

	protected abstract void getAll(HttpServerRequest req);

	protected abstract void post(HttpServerRequest req);

	protected abstract void action(HttpServerRequest req);

	protected abstract void delete(HttpServerRequest req);

	protected abstract void put(HttpServerRequest req);

	protected abstract void patch(HttpServerRequest req);

	protected abstract String getPath();

	public ResourseHandler getResourceHandler() {
		return new ResourseHandler(getPath(), this::handle);
	}

	/**
	 * A failed result must still carry the RequestObject, because its request is used to send the
	 * ISE reply.
	 */
	protected void reply(AsyncResult<RequestObject> rep) {
		RequestObject reqObj = rep.result();
		if (rep.succeeded()) {

			// A final response equal to the NF or BR status code, in any letter case, is sent as
			// that status instead of as a body.
			if (ReplyStatus.NF.getStatusCode().equalsIgnoreCase(reqObj.getFinalRespose())) {
				Utils.replyToClient(reqObj.getRequest().response(), ReplyStatus.NF);
			} else if (ReplyStatus.BR.getStatusCode().equalsIgnoreCase(reqObj.getFinalRespose())) {
				Utils.replyToClient(reqObj.getRequest().response(), ReplyStatus.BR);
			} else {
				reqObj.getRequest().response().putHeader(HttpHeaders.CONTENT_TYPE, "application/json");
				reqObj.getRequest().response().setStatusCode(ReplyStatus.SCS.getHttpStatusCode());
				reqObj.getRequest().response().end(reqObj.getFinalRespose());
			}

		} else {
			Utils.replyToClient(reqObj.getRequest().response(), ReplyStatus.ISE);
		}
	}

	public void invalidMethod(HttpServerRequest req) {
		Utils.replyToClient(req.response(), ReplyStatus.NOT_IMPLEMENTED);
	}

	public void invalidMethodArguments(HttpServerRequest req, List<String> paramNames) {
		StringBuilder errorMessage = new StringBuilder("Invalid query params: ");
		errorMessage.append(req.query()).append(". Allowed params: ");
		// For query "a=1" and names [x, y] the message is "Invalid query params: a=1. Allowed
		// params: [x, y]".
		errorMessage.append(Arrays.toString(paramNames.toArray()));
		Utils.replyToClient(req.response(), ReplyStatus.IVDE, errorMessage.toString());
	}

	public boolean validateAnyQueryParams(MultiMap requestParams, List<String> paramNames) {
		// True when at least one of the names is present; an empty name list gives false, and
		// params not in the list are ignored.
		return paramNames.stream().filter(requestParams::contains).findFirst().isPresent();
	}

	protected void handle(RoutingContext routingContext) {

		final HttpServerRequest req = routingContext.request();
		final HttpMethod method = req.method();
		String path = routingContext.mountPoint();
		String uri = req.uri();

		System.out.println(path);
		System.out.println(uri);

		switch (method) {
		case GET: {

			// For "/fhir/Observation/123" lastFS is 17 and the id is "123"; "/fhir/Observation/"
			// ends in the slash and "/fhir/x" has lastFS 5, so both go to getAll.
			int lastFS = uri.lastIndexOf('/');

			// a trailing path segment without a query string is treated as a resource id
			if (lastFS > 6 && (lastFS + 1) < uri.length() && !uri.contains("?")) {

				String resId = uri.substring(lastFS + 1, uri.length());
				// Storing the id in the params lets get read it under "id".
				req.params().set("id", resId);
				this.get(req);
			}

			else {
				this.getAll(req);
			}
			break;
		}
		case POST:
			this.post(req);
			break;
		case DELETE:
			this.delete(req);
			break;
		case PUT:
			this.put(req);
			break;
		case PATCH:
			this.patch(req);
			break;

		// Other methods, such as HEAD and OPTIONS, are not implemented either.
		default:
			this.invalidMethod(req);
			break;
		}
	}

}
