/*
 * Drives each request through four asynchronous stages in a fixed order: request transformation,
 * API call, result filtering and response transformation. Each stage is a subclass method that
 * must call the handler it is given, which re-enters commonCallBack. That method advances the
 * state stored on the RequestObject and dispatches the next stage. A failed result at any stage
 * skips the remaining stages and goes straight to the caller's handler.
 */
package com.selsadex.mw.fhirp.request;

import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;

public abstract class RequestFlow {

	protected abstract void transformRequest(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler);

	protected abstract void callAPI(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler);

	protected abstract void filterResult(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler);

	protected abstract void transformResponse(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler);

	/**
	 * Set by run and used at END or on any failure; a second run on the same instance replaces it.
	 */
	private Handler<AsyncResult<RequestObject>> finalCallBack;

	public enum RequestState {
		START, REQ_TRANSFORMATION, CALL_API, FILTER_RESULT, RES_TRANSFORMATION, END;

		/**
		 * END, the only constant not listed, wraps back to START.
		 */
		private final RequestState getNextState() {
			switch (this) {
			case START:
				return REQ_TRANSFORMATION;
			case REQ_TRANSFORMATION:
				return CALL_API;
			case CALL_API:
				return FILTER_RESULT;
			case FILTER_RESULT:
				return RES_TRANSFORMATION;
			case RES_TRANSFORMATION:
				return END;
			default:
				return START;
			}
		}
	}

	public void run(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler) {
		this.finalCallBack = handler;
		// Wrapping reqObj as a success lets the first step move its state from START to
		// REQ_TRANSFORMATION.
		commonCallBack(new AsyncResultImpl<>(reqObj));
	}

	private void commonCallBack(AsyncResult<RequestObject> result) {

		if (result.succeeded()) {

			RequestObject reqObj = result.result();
			// The state is advanced before dispatch, so each stage receives the object already
			// marked with its own state.
			reqObj.setState(reqObj.getState().getNextState());
			switch (reqObj.getState()) {
			case REQ_TRANSFORMATION:
				transformRequest(reqObj, this::commonCallBack);
				break;
			case CALL_API:
				callAPI(reqObj, this::commonCallBack);
				break;
			case FILTER_RESULT:
				filterResult(reqObj, this::commonCallBack);
				break;
			case RES_TRANSFORMATION:
				transformResponse(reqObj, this::commonCallBack);
				break;
			case END:
				finalCallBack.handle(result);
				break;
			// Only START lands here, when the state was END before advancing; no stage runs and
			// the caller's handler is not called.
			default:
				break;
			}
		} else {
			finalCallBack.handle(result);
		}

	}

}
