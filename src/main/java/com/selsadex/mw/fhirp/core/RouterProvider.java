package com.selsadex.mw.fhirp.core;

import io.vertx.ext.web.Router;

/**
 * Class to provide {@link Router} instance to verticle instances
 */
public interface RouterProvider {
	/**
	 * Method to provide the {@link Router} instance
	 * 
	 * @return {@link Router} initlaized instance or null if not initilaized
	 */
	Router getRouter();
}
