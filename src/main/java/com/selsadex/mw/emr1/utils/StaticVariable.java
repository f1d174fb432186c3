/*
 * Reads the Cerner section of the shared config once, when the class is initialized, and exposes
 * its host, its port (8080 when unset) and its SSL flag (false when unset).
 */
package com.selsadex.mw.emr1.utils;

import com.selsadex.mwcommons.utilities.Config;
import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.json.JsonObject;

public class StaticVariable {

	public static final JsonObject CERNER_CONFIG = Config.getConfig(Utils.CERNER_CONFIG_KEY);

	public static final String CERNER_HOST = CERNER_CONFIG.getString("host");

	public static final int CERNER_PORT = CERNER_CONFIG.getInteger("port", 8080);

	public static final boolean IS_SSL = CERNER_CONFIG.getBoolean("isSSL", false);

}
