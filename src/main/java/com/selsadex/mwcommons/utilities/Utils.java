/*
 * Static helpers for a Vert.x service: wrapping results in a JSON reply envelope and writing it to
 * an HTTP response, gzip-compressed Java serialization, classpath resource reading, SQL access
 * through Vert.x async connections and plain JDBC, and building config-driven file paths, HTTP
 * client options, pagination parameters, UTC timestamps and event bus pushes. Every replyToClient
 * overload funnels into writeJsonResponse, which builds its body with getReplyObject. The
 * parameterized select and update helpers get a fresh connection from getDatabaseConnection and
 * close it before calling back. createFilePath and getConnection both read the config section
 * named by ASYNC_SQL_DB_CONFIG_KEY through Config.
 */
package com.selsadex.mwcommons.utilities;

import com.selsadex.mwcommons.caching.CacheException;
import com.selsadex.mwcommons.dataStore.DataStoreException;
import com.selsadex.mwcommons.dataStore.DataStoreHandler;
import com.selsadex.mwcommons.dataStore.DataStoreHandlerFactory;
import com.selsadex.mwcommons.dataStore.asyncsql.AsyncSQLDBDataStoreHandler;
import com.selsadex.mwcommons.pojo.ReplyStatus;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.mongo.MongoClient;
import io.vertx.ext.sql.ResultSet;
import io.vertx.ext.sql.SQLConnection;
import io.vertx.ext.sql.UpdateResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.IOUtils;
import org.apache.solr.common.util.Base64;

/**
 * This is a very Generic Utility class. This class contains only generic and
 * reusable APIs or methods.
 *
 */
public final class Utils {
	private static final Logger LOGGER = LoggerFactory.getLogger(Utils.class);
	private static final String APPLICATION_JSON = "application/json";
	private static final String DEFAULT_MAX_PAGE_SIZE = "100";
	public static final String BAR_DELIMITER = "|";
	public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String NOTES_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	public static final String ASYNC_SQL_DB_CONFIG_KEY = "asyncsql_middleware_db";
	public static final String CERNER_CONFIG_KEY = "cerner_config";
	public static final Map<String, String> VIDEO_CALL_USERS = new HashMap<String, String>();
	/**
	 * Built once at class load and shared; Calendar.set changes only the year, so this keeps the
	 * month, day and time of day of the load moment, moved into 1970.
	 */
	public static final Date OLD_DATE;
	static {
		Calendar oldCalender = Calendar.getInstance();
		oldCalender.set(Calendar.YEAR, 1970);
		OLD_DATE = oldCalender.getTime();
	}

	public enum CERNER_TABLE {
		mlovType, mlov, location;
	}

	public enum PushType {
		CALL, CALL_RESPONSE, PING, USER_STATUS;
	}

	/**
	 * Throwing here also stops instances made through reflection, not just plain construction.
	 */
	private Utils() {
		throw new IllegalAccessError("Utility class");
	}

	/**
	 * Field names of the envelope that getReplyObject writes; any client reading replies depends
	 * on these exact strings.
	 */
	private static class ReplyObjectKeys {
		static final String REPLY = "reply";
		static final String STATUS_CODE = "statusCode";
		static final String STATUS_MESSAGE = "statusMessage";
	}

	/**
	 * Produces {"statusCode":..., "statusMessage":..., "reply":...}; a null result is kept as an
	 * explicit null under "reply", which is what the two-argument replyToClient sends.
	 */
	public static JsonObject getReplyObject(ReplyStatus replyStatus, Object result) {
		JsonObject jsonResponse = new JsonObject();
		jsonResponse.put(ReplyObjectKeys.STATUS_CODE, replyStatus.getStatusCode());
		jsonResponse.put(ReplyObjectKeys.STATUS_MESSAGE, replyStatus.getStatusMessage());
		jsonResponse.put(ReplyObjectKeys.REPLY, result);
		return jsonResponse;
	}

	/**
	 * The header and status must be set before end(), since end() sends and completes the
	 * response; a second reply on the same response is not possible afterwards.
	 */
	private static void writeJsonResponse(HttpServerResponse response, ReplyStatus replyStatus, Object result) {
		JsonObject jsonResponse = getReplyObject(replyStatus, result);
		response.putHeader(HttpHeaders.CONTENT_TYPE, APPLICATION_JSON);
		response.setStatusCode(replyStatus.getHttpStatusCode());
		response.end(jsonResponse.toString());
	}

	public static void replyToClient(HttpServerResponse response, ReplyStatus replyStatus, JsonObject jsonObject) {
		writeJsonResponse(response, replyStatus, jsonObject);
	}

	public static void replyToClient(HttpServerResponse response, ReplyStatus replyStatus, JsonArray jsonArray) {
		writeJsonResponse(response, replyStatus, jsonArray);
	}

	public static void replyToClient(HttpServerResponse response, ReplyStatus replyStatus, String string) {
		writeJsonResponse(response, replyStatus, string);
	}

	public static void replyToClient(HttpServerResponse response, ReplyStatus replyStatus) {
		writeJsonResponse(response, replyStatus, null);
	}

	/**
	 * The stream stack is serialization over gzip over a byte buffer; closing the outermost stream
	 * flushes the object bytes and writes the gzip trailer, so reading the buffer before close
	 * would return truncated, unreadable data.
	 */
	public static byte[] GZIPcompress(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(baos);
		ObjectOutputStream oout = new ObjectOutputStream(gz);
		oout.writeObject(obj);
		oout.close();
		return baos.toByteArray();
	}

	/**
	 * Input must be the output of GZIPcompress: gzip-wrapped Java serialization. Bad gzip data
	 * fails with IOException, and an unknown class with ClassNotFoundException.
	 */
	public static Object GZIPdecompress(byte[] input) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bios = new ByteArrayInputStream(input);
		GZIPInputStream gs = new GZIPInputStream(bios);
		ObjectInputStream ois = new ObjectInputStream(gs);
		Object obj = ois.readObject();
		ois.close();
		return obj;
	}

	/**
	 * Returns null instead of throwing: a missing resource gives a null stream, which
	 * IOUtils.toString rejects, and that error is logged and swallowed here together with any read
	 * failure.
	 */
	public static String getFileFromResource(Class<?> classInstance, String filePath) {
		String result = null;

		ClassLoader classLoader = classInstance.getClassLoader();

		try (InputStream stream = classLoader.getResourceAsStream(filePath)) {
			// This IOUtils overload decodes with the platform default charset.
			result = IOUtils.toString(stream);
		} catch (Exception e) {
			LOGGER.error("Error While reading file : ", e);
		}

		return result;
	}

	/**
	 * Merges the top-level fields of every object in the array into one map, in first-seen key
	 * order. Given [{"a":{x}},{"b":{y},"a":{z}}] the result is a -> {z}, b -> {y}: a later
	 * duplicate replaces the value but keeps the key's original position. Null elements are
	 * skipped, an element that is not a JSON object fails to parse, and a field whose value is not
	 * an object fails in getJsonObject; both exceptions reach the caller.
	 */
	public static Map<String, JsonObject> jsonArrayToMap(JsonArray array) {
		Map<String, JsonObject> map = new LinkedHashMap<>();
		array.forEach(jsonElement -> {
			if (jsonElement != null) {
				JsonObject json = new JsonObject(jsonElement.toString());
				if (json != null) {
					json.fieldNames().forEach(key -> map.put(key, json.getJsonObject(key)));
				}
			}
		});
		return map;
	}

	/**
	 * Looks up the MongoDB handler through the factory and returns its client; lookup failures
	 * propagate as the declared exceptions.
	 */
	public static MongoClient getMongodbClient(Vertx vertx) throws DataStoreException, CacheException {
		DataStoreHandler<MongoClient> dataStoreHandler = DataStoreHandlerFactory.getCacheHandler(vertx,
				DataStoreHandler.DataStoreType.MONGODB);
		return dataStoreHandler.getClient();
	}

	/**
	 * Builds a new data store handler from the given config on every call, then asks its client
	 * for a connection that is passed straight to the handler. A config without a "database" key,
	 * or a handler that fails to build, reaches the handler as a failed result instead of an
	 * exception. The caller owns and must close a connection it receives.
	 */
	public static synchronized void getDatabaseConnection(JsonObject jsonConfigObject,
			Handler<AsyncResult<SQLConnection>> handler) {
		AsyncSQLDBDataStoreHandler asyncSQLMWDBDataStoreHandler = null;

		try {
			if (jsonConfigObject.containsKey("database")) {
				asyncSQLMWDBDataStoreHandler = new AsyncSQLDBDataStoreHandler(jsonConfigObject);
				asyncSQLMWDBDataStoreHandler.getClient().getConnection(handler::handle);

			} else {
				LOGGER.error("Error!! No such config present.");
				handler.handle(new AsyncResultImpl<>(new Throwable("Error!! No such config present.")));
			}
		} catch (CacheException | DataStoreException e) {
			LOGGER.error("Error in getDatabaseConnection : ", e);
			handler.handle(new AsyncResultImpl<>(e));
		}
	}

	// get String XML from using Java Object marshalling
	public static void generateObjectXml(Object object, Class classToBeBound,
			Handler<AsyncResultImpl<String>> xmlHandler) {
		// A new JAXB context is created per call for the given class; the handler is called
		// synchronously before this method returns.
		JAXBContext context;
		try {
			context = JAXBContext.newInstance(classToBeBound);
			StringWriter sw = new StringWriter();
			Marshaller m = context.createMarshaller();
			// Formatted output adds line breaks and indentation to the XML string.
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			m.marshal(object, sw);
			LOGGER.debug(" XML String - > {0}", sw);
			xmlHandler.handle(new AsyncResultImpl<>(sw.toString()));
		} catch (JAXBException e) {
			LOGGER.error("Error during generating XML ", e);
			xmlHandler.handle(new AsyncResultImpl<>(e));
		}
	}

	/**
	 * Builds a unique .csv path under the configured "filePath", falling back to the JVM temp
	 * directory. A configured value must end in a separator, because the token is appended
	 * directly.
	 */
	public static String createFilePath() {
		JsonObject props = Config.getConfig(ASYNC_SQL_DB_CONFIG_KEY);
		String filePath = props.getString("filePath", null);
		// use temporary file directory
		if (isEmpty(filePath)) {
			filePath = System.getProperty("java.io.tmpdir") + "/";
		}
		// A UUID string is 36 bytes, which encodes to 48 Base64 characters with no padding.
		byte[] byteArray = UUID.randomUUID().toString().getBytes();
		String token = Base64.byteArrayToBase64(byteArray, 0, byteArray.length).trim();
		filePath = filePath + token + ".csv";
		return filePath;
	}

	/*
	 * connect to the db
	 */
	public static Connection getConnection() throws ClassNotFoundException, SQLException {
		Connection conn = null;
		JsonObject config = Config.getConfig(ASYNC_SQL_DB_CONFIG_KEY);
		// Loads the driver class named in config so DriverManager can find it; a wrong name throws
		// ClassNotFoundException.
		Class.forName(config.getString("driver"));
		conn = DriverManager.getConnection(
				"jdbc:" + config.getString("asyncsql") + "://" + config.getString("host") + ":"
						+ config.getInteger("port") + "/" + config.getString("database"),
				config.getString("username"),
				config.getString("password"));
		LOGGER.debug("Opened database successfully");
		return conn;
	}

	/**
	 * "isHttps" is matched case-insensitively against "YES"; anything else, or a missing key,
	 * means plain HTTP. A missing port falls back to 443 for HTTPS and 80 otherwise.
	 */
	public static HttpClientOptions getHttpClientOptions(JsonObject config) {

		if ("YES".equalsIgnoreCase(config.getString("isHttps", "NO"))) {
			return new HttpClientOptions().setSsl(true)
					.setDefaultPort(config.getInteger("port") == null ? 443 : config.getInteger("port"))
					.setDefaultHost(config.getString("host"));
		} else {
			return new HttpClientOptions()
					.setDefaultPort(config.getInteger("port") == null ? 80 : config.getInteger("port"))
					.setDefaultHost(config.getString("host"));
		}
	}

	/**
	 * Returns rows as positional arrays. A failed query also has a null result, so it reaches the
	 * handler as the fixed "No result data" failure, not its original cause. The connection is not
	 * closed here.
	 */
	public static void selectSimpleTable(SQLConnection conn, String query,
			Handler<AsyncResult<List<JsonArray>>> handler) {

		conn.query(query, selectHandler -> {
			ResultSet rs = selectHandler.result();
			if (null == rs) {
				handler.handle(new AsyncResultImpl<>(new Throwable("No result data")));
			} else {
				List<JsonArray> jsonArrayList = rs.getResults();
				handler.handle(new AsyncResultImpl<>(jsonArrayList));
			}
		});
	}

	public static void selectTableJsonObject(SQLConnection conn, String query,
			Handler<AsyncResult<List<JsonObject>>> handler) {

		// A query with no result set reaches the handler as success with an empty list, a failed
		// one as failure with its cause. The connection is left open for the caller to close.
		conn.query(query, selectHandler -> {
			ResultSet rs = selectHandler.result();
			List<JsonObject> jsonObjectsList = new ArrayList<>();
			if (rs != null) {
				jsonObjectsList = rs.getRows();
			}
			// Success or failure is taken from cause(): a null cause makes a success carrying the
			// list.
			handler.handle(new AsyncResultImpl<>(jsonObjectsList, selectHandler.cause()));
		});

	}

	/**
	 * Parameterized variant; a failure passes the original cause, and the connection stays open
	 * for the caller.
	 */
	public static void selectTableJsonObject(SQLConnection conn, String query, JsonArray params,
			Handler<AsyncResult<List<JsonObject>>> handler) {

		conn.queryWithParams(query, params, selectHandler -> {
			if (selectHandler.succeeded()) {
				ResultSet rs = selectHandler.result();
				List<JsonObject> jsonObjectsList = new ArrayList<>();
				LOGGER.info("result : {0}", selectHandler.result());
				if (rs != null) {
					jsonObjectsList = rs.getRows();
				}
				handler.handle(new AsyncResultImpl<>(jsonObjectsList));
			} else {
				handler.handle(new AsyncResultImpl<>(selectHandler.cause()));
			}
		});
	}

	/**
	 * The connection is closed as soon as the update completes and before the handler runs, so the
	 * handler must not use it again.
	 */
	public static void updateIntoTable(SQLConnection conn, String query, Handler<AsyncResult<UpdateResult>> handler) {

		conn.update(query, updateHandler -> {
			conn.close();
			if (updateHandler.succeeded()) {
				UpdateResult updateResult = updateHandler.result();
				handler.handle(new AsyncResultImpl<>(updateResult));
			} else {
				handler.handle(new AsyncResultImpl<>(updateHandler.cause()));
			}
		});
	}

	/**
	 * Same flow as updateIntoTable, including closing the connection before the handler runs.
	 */
	public static void insertIntoTable(SQLConnection conn, String query, Handler<AsyncResult<UpdateResult>> handler) {

		conn.update(query, updateHandler -> {
			conn.close();
			if (updateHandler.succeeded()) {
				UpdateResult updateResult = updateHandler.result();
				handler.handle(new AsyncResultImpl<>(updateResult));
			} else {
				handler.handle(new AsyncResultImpl<>(updateHandler.cause()));
			}
		});
	}

	/**
	 * Opens its own connection from the config, runs one parameterized update, closes the
	 * connection and only then reports the outcome.
	 */
	public static void updateWithParams(JsonObject jsonConfigObject, String query, JsonArray params,
			Handler<AsyncResult<UpdateResult>> updateHandler) {

		getDatabaseConnection(jsonConfigObject, connHandler -> {
			if (connHandler.succeeded()) {
				connHandler.result().updateWithParams(query, params, resultHandler -> {
					connHandler.result().close();
					if (resultHandler.succeeded()) {
						LOGGER.debug("UpdateResult : ", resultHandler.result().toJson());
						updateHandler.handle(new AsyncResultImpl<>(resultHandler.result()));
					} else {
						updateHandler.handle(new AsyncResultImpl<>(resultHandler.cause()));
					}
				});
			} else {
				// On a failed connection result() is normally null; the check closes it only if
				// one was handed back.
				if (connHandler.result() != null) {
					connHandler.result().close();
				}
				updateHandler.handle(new AsyncResultImpl<>(connHandler.cause()));
			}
		});
	}

	/**
	 * Same connection handling as updateWithParams; a null result set is reported as a success
	 * with an empty list.
	 */
	public static void selectWithParams(JsonObject jsonConfigObject, String query, JsonArray params,
			Handler<AsyncResult<List<JsonObject>>> selectHandler) {

		getDatabaseConnection(jsonConfigObject, connHandler -> {
			if (connHandler.succeeded()) {
				connHandler.result().queryWithParams(query, params, resultHandler -> {
					connHandler.result().close();
					if (resultHandler.succeeded()) {
						ResultSet rs = resultHandler.result();
						List<JsonObject> jsonObjectsList = new ArrayList<>();
						if (rs != null) {
							jsonObjectsList = rs.getRows();
						}
						selectHandler.handle(new AsyncResultImpl<>(jsonObjectsList));
					} else {
						selectHandler.handle(new AsyncResultImpl<>(resultHandler.cause()));
					}
				});
			} else {
				if (connHandler.result() != null) {
					connHandler.result().close();
				}
				selectHandler.handle(new AsyncResultImpl<>(connHandler.cause()));
			}
		});
	}

	/**
	 * Whitespace-only strings count as empty, so "  " is empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * A null collection counts as empty.
	 */
	public static boolean isEmpty(Collection<?> c) {
		return null != c ? c.isEmpty() : true;
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/**
	 * Appends offset and page size, in that order, to the query parameters. With neither value
	 * given it adds 0 and the configured "maxPageSize", defaulting to 100. If either string is
	 * non-empty, both are parsed, so both must then be valid integers; otherwise parseInt throws
	 * NumberFormatException.
	 */
	public static void setPagination(String startIndexStr, String pageSizeStr, JsonArray params) {
		int startIndex = 0;
		int pageSize = Integer.parseInt(Config.getConfig("maxPageSize", DEFAULT_MAX_PAGE_SIZE));
		if (!isEmpty(startIndexStr) || !isEmpty(pageSizeStr)) {
			startIndex = Integer.parseInt(startIndexStr);
			pageSize = Integer.parseInt(pageSizeStr);
		}
		params.add(startIndex);
		params.add(pageSize);
	}
	
	public static String getCurrentUTCDateTime() {

		Date today = Calendar.getInstance().getTime();
		// The Z pattern writes the offset as +0000 in UTC, giving text like
		// 2000-01-01T10:15:30+0000 without milliseconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(today);
	}
	
	/**
	 * Must run on a Vert.x context thread, since currentContext() is used to reach the event bus.
	 * send delivers the message point-to-point to one consumer registered at the address socketId.
	 */
	public static void broadcastPush(String socketId, String message) {
		LOGGER.debug("socketId : {0} , message : {1} ", socketId, message);
		Vertx.currentContext().owner().eventBus().send(socketId, message);
	}

	/**
	 * Returns the same format and value as getCurrentUTCDateTime.
	 */
	public static String gettUTCDateTime() {

		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(today);
	}
}
