package com.selsadex.mwcommons.utilities;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

/**
 * Utility class to manage Properties(Settings)
 * that are used across the application.
 */
public final class Config {

  /**
   * The configuration of the current Vert.x context in its entirety.
   */
  private static final JsonObject         FULL_CONFIG;

  static {
    // Runs on class load, so Config must first be touched from a Vert.x thread; otherwise
    // currentContext() is null and class initialization fails.
    FULL_CONFIG = Vertx.currentContext().config();
  }

  private static JsonObject CONFIG =  FULL_CONFIG ;
      
  public static final String ENABLED_CONFIG =  FULL_CONFIG.getString("enabled_config");
  
  /**
   * Switches later lookups to the sub-object named by "enabled_config"; until this is called,
   * lookups use the full config. If that sub-object is absent, CONFIG becomes null and later
   * lookups throw.
   */
  public static final void setEnabledConfig() {
    CONFIG = FULL_CONFIG.getJsonObject(FULL_CONFIG.getString("enabled_config"));
  }

  /**
   * Get a string property from the current config.
   *
   * @param name Name of the property.
   * @param defaultValue Value to be used if the property is not set or is not a string.
   * @return Value of the property.
   */
  public static String getConfig(final String name, final String defaultValue) {
    if(!CONFIG.containsKey(name)) return defaultValue;
    Object obj = CONFIG.getValue(name);
    if(obj instanceof String)
    return (String) obj;
    else return defaultValue;
  }

  /**
   * Get JsonObject config from the current config.
   *
   * @param configName Name Key of the JsonObject.
   * @return Value of the property or null.
   */
  public static JsonObject getConfig(final String configName) {
    if(!CONFIG.containsKey(configName)) return null;
    return CONFIG.getJsonObject(configName);
  }

}
