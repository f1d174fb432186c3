/*
 * Checks that RequestFlow.run stops at the first step whose handler reports a failure. The
 * anonymous subclass records each step's name in steps and makes callAPI fail with the cause
 * "down". The test then asserts three things: only two steps ran, the final callback got that
 * failure with the same RequestObject as its result, and the object's state was left at CALL_API.
 */
package com.selsadex.mw.fhirp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selsadex.mw.fhirp.core.RequestObject;
import com.selsadex.mwcommons.utilities.AsyncResultImpl;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class RequestFlowTest {

	@Test
	public void failedStepGoesStraightToTheFinalCallbackWithTheRequestObject() {
		List<String> steps = new ArrayList<>();
		// Only callAPI fails, so filterResult or transformResponse would show up in steps only if
		// the flow kept going after a failure.
		RequestFlow flow = new RequestFlow() {
			@Override
			protected void transformRequest(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler) {
				steps.add("transformRequest");
				handler.handle(new AsyncResultImpl<>(reqObj));
			}

			@Override
			protected void callAPI(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler) {
				steps.add("callAPI");
				// This AsyncResultImpl carries both a result and a cause, so the failed outcome
				// still holds reqObj, which the test later reads through result().
				handler.handle(new AsyncResultImpl<>(reqObj, new Exception("down")));
			}

			@Override
			protected void filterResult(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler) {
				steps.add("filterResult");
				handler.handle(new AsyncResultImpl<>(reqObj));
			}

			@Override
			protected void transformResponse(RequestObject reqObj, Handler<AsyncResult<RequestObject>> handler) {
				steps.add("transformResponse");
				handler.handle(new AsyncResultImpl<>(reqObj));
			}
		};
		RequestObject requestObject = new RequestObject(null);
		AtomicReference<AsyncResult<RequestObject>> outcome = new AtomicReference<>();
		// The assertions read outcome right after run returns, so they rely on every step calling
		// its handler before returning, as these overrides do.
		flow.run(requestObject, outcome::set);

		// Two entries: transformRequest, then callAPI.
		assertEquals(2, steps.size());
		assertTrue(outcome.get().failed());
		assertEquals("down", outcome.get().cause().getMessage());
		assertSame(requestObject, outcome.get().result());
		assertEquals(RequestFlow.RequestState.CALL_API, requestObject.getState());
	}
}
