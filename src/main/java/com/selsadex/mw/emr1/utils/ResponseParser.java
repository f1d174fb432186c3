package com.selsadex.mw.emr1.utils;

import com.selsadex.mwcommons.utilities.Utils;

import io.vertx.core.json.DecodeException;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

/**
 * Turns an EMR1 JSON reply into a JsonArray of flat objects. The mapping file names the reply key
 * holding the record list ("list") and, for each output key, the record field it takes ("fields").
 */
public class ResponseParser {

	private static final Logger LOGGER = LoggerFactory.getLogger(ResponseParser.class);

	/**
	 * Gives null when the reply is not a JSON object holding the record list.
	 */
	public Object parse(String response, String mappingsFilePath) {
		JsonObject mappings = new JsonObject(Utils.getFileFromResource(ResponseParser.class, mappingsFilePath));
		JsonObject fields = mappings.getJsonObject("fields");
		JsonArray records;
		try {
			records = new JsonObject(response).getJsonArray(mappings.getString("list"));
		} catch (DecodeException | ClassCastException e) {
			LOGGER.error("Error in parse: ", e);
			return null;
		}
		if (null == records) {
			return null;
		}
		JsonArray result = new JsonArray();
		for (Object record : records) {
			JsonObject flat = new JsonObject();
			fields.forEach(field -> flat.put(field.getKey(), ((JsonObject) record).getValue((String) field.getValue())));
			result.add(flat);
		}
		return result;
	}

}
