/*
 * Exercises Utils against live PostgreSQL and MySQL-protocol databases, the configured MongoDB and
 * Solr clients, and its standalone helpers. ConfigVerticle first switches Config to the enabled
 * section with the HASHMAP cache. PostgreSQL settings come from Config under
 * Utils.ASYNC_SQL_DB_CONFIG_KEY, while the MariaDB test uses the fixed MY object. Some tests edit
 * the pg() config in place, setting filePath or merging in MY before Utils.getConnection, and the
 * MariaDB test merges the saved copy back in finally. The last test checks that SetLogLevelCommand
 * leaves each log record published once.
 */
package com.selsadex.mwcommons.utilities;

import static com.selsadex.mwcommons.ConfigVerticle.await;
import static com.selsadex.mwcommons.ConfigVerticle.call;

import com.englishtown.vertx.solr.VertxSolrClient;
import com.selsadex.mwcommons.ConfigVerticle;
import com.selsadex.mwcommons.command.SetLogLevelCommand;
import com.selsadex.mwcommons.dataStore.DataStoreHandler;
import com.selsadex.mwcommons.dataStore.DataStoreHandlerFactory;
import com.selsadex.mwcommons.pojo.ReplyStatus;

import io.vertx.core.AsyncResult;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.mongo.MongoClient;
import io.vertx.ext.shell.command.CommandProcess;
import io.vertx.ext.sql.SQLConnection;
import io.vertx.ext.sql.UpdateResult;
import io.vertx.ext.unit.TestContext;
import io.vertx.ext.unit.junit.VertxUnitRunner;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(VertxUnitRunner.class)
public class UtilsTest {

	/**
	 * asyncsql picks the client kind; badSqlConfigFailsThroughTheHandler shows that an unsupported
	 * value fails.
	 */
	private static final JsonObject MY = new JsonObject().put("asyncsql", "mysql").put("host", "127.0.0.1")
			.put("port", 3306).put("database", "mw").put("username", "mw").put("password", "mw");

	/**
	 * With the root name note and the public field text, the marshalled form holds
	 * <text>hello</text> inside <note>, which utilities looks for.
	 */
	@XmlRootElement(name = "note")
	public static class Note {
		public String text = "hello";
	}

	@BeforeClass
	public static void deploy(TestContext ctx) throws Exception {
		ConfigVerticle.deploy(ctx, "HASHMAP");
	}

	private static JsonObject pg() {
		return Config.getConfig(Utils.ASYNC_SQL_DB_CONFIG_KEY);
	}

	/**
	 * DROP and CREATE are awaited in order, so CREATE never runs first; the connection is returned
	 * open for the caller's statements.
	 */
	private static SQLConnection freshTable(TestContext ctx, JsonObject db, String table) throws Exception {
		SQLConnection conn = await(ctx, h -> Utils.getDatabaseConnection(db, h));
		for (String sql : new String[] { "DROP TABLE IF EXISTS " + table, "CREATE TABLE " + table + " (id INT, name VARCHAR(20))" }) {
			Void done = await(ctx, h -> conn.execute(sql, h));
		}
		return conn;
	}

	@Test
	public void sqlHelpersOnPostgresql(TestContext ctx) throws Exception {
		SQLConnection conn = freshTable(ctx, pg(), "mw_test_pg");
		// A multi-row VALUES insert reports 3 updated rows.
		UpdateResult inserted = await(ctx, h -> Utils.insertIntoTable(conn, "INSERT INTO mw_test_pg VALUES (1, 'a'), (2, 'b'), (3, 'c')", h));
		assertEquals(3, inserted.getUpdated());
		SQLConnection conn2 = await(ctx, h -> Utils.getDatabaseConnection(pg(), h));
		UpdateResult updated = await(ctx, h -> Utils.updateIntoTable(conn2, "UPDATE mw_test_pg SET name = 'z' WHERE id = 3", h));
		assertEquals(1, updated.getUpdated());
		// updateWithParams takes a config rather than a connection; "y" and 2 bind to the two ? in
		// order.
		updated = await(ctx, h -> Utils.updateWithParams(pg(), "UPDATE mw_test_pg SET name = ? WHERE id = ?", new JsonArray().add("y").add(2), h));
		assertEquals(1, updated.getUpdated());

		SQLConnection conn3 = await(ctx, h -> Utils.getDatabaseConnection(pg(), h));
		String all = "SELECT id, name FROM mw_test_pg ORDER BY id";
		List<JsonArray> arrays = await(ctx, h -> Utils.selectSimpleTable(conn3, all, h));
		// Rows come back as arrays in column order; after the updates they are 1 a, 2 y, 3 z.
		assertEquals("[[1,\"a\"], [2,\"y\"], [3,\"z\"]]", arrays.toString());
		List<JsonObject> rows = await(ctx, h -> Utils.selectTableJsonObject(conn3, all, h));
		assertEquals(new JsonObject().put("id", 3).put("name", "z"), rows.get(2));
		// With the bound value 1, only ids 2 and 3 match.
		List<JsonObject> above = await(ctx, h -> Utils.selectTableJsonObject(conn3, "SELECT name FROM mw_test_pg WHERE id > ? ORDER BY id", new JsonArray().add(1), h));
		assertEquals("[{\"name\":\"y\"},{\"name\":\"z\"}]", new JsonArray(above).encode());
		// An unknown column must reach the handler as a failed result.
		assertTrue(call(ctx, h -> Utils.selectTableJsonObject(conn3, "SELECT nothing FROM mw_test_pg", h)).failed());
		conn3.close();

		JsonArray defaults = new JsonArray();
		// Empty page and size append 0 and then 100.
		Utils.setPagination("", "", defaults);
		assertEquals(new JsonArray().add(0).add(100), defaults);
		// page already holds the id bound 0; setPagination appends offset and limit as given, so
		// ("1", "1") makes it [0, 1, 1].
		JsonArray page = new JsonArray().add(0);
		Utils.setPagination("1", "1", page);
		// Ids above 0 are a, y, z; skipping one and taking one leaves y.
		rows = await(ctx, h -> Utils.selectWithParams(pg(), "SELECT name FROM mw_test_pg WHERE id > ? ORDER BY id OFFSET ? LIMIT ?", page, h));
		assertEquals("[{\"name\":\"y\"}]", new JsonArray(rows).encode());

		// The row written through the async client must be visible through the plain JDBC
		// connection from Utils.getConnection.
		try (Connection jdbc = Utils.getConnection();
				PreparedStatement st = jdbc.prepareStatement("SELECT name FROM mw_test_pg WHERE id = ?")) {
			st.setInt(1, 1);
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals("a", rs.getString(1));
			jdbc.createStatement().execute("DROP TABLE mw_test_pg");
		}
		// A handler for another database gets its own pool, here one that cannot connect.
		assertTrue(call(ctx, h -> Utils.selectWithParams(pg().copy().put("database", "mw_none"), "SELECT 1", new JsonArray(), h)).failed());
	}

	@Test
	public void sqlHelpersOnMariadb(TestContext ctx) throws Exception {
		SQLConnection conn = freshTable(ctx, MY, "mw_test_my");
		UpdateResult inserted = await(ctx, h -> Utils.insertIntoTable(conn, "INSERT INTO mw_test_my VALUES (1, 'a'), (2, 'b')", h));
		assertEquals(2, inserted.getUpdated());
		JsonArray page = new JsonArray();
		Utils.setPagination("1", "5", page);
		// MySQL's LIMIT offset, count with [1, 5] skips the first of the two rows, leaving id 2.
		List<JsonObject> rows = await(ctx, h -> Utils.selectWithParams(MY, "SELECT id, name FROM mw_test_my ORDER BY id LIMIT ?, ?", page, h));
		assertEquals("[{\"id\":2,\"name\":\"b\"}]", new JsonArray(rows).encode());
		JsonObject saved = pg().copy();
		// The driver key is added so getConnection talks to the MySQL-protocol server; finally
		// merges the saved values back in.
		pg().mergeIn(MY.copy().put("driver", "com.mysql.cj.jdbc.Driver"));
		try (Connection jdbc = Utils.getConnection();
				ResultSet rs = jdbc.createStatement().executeQuery("SELECT name FROM mw_test_my WHERE id = 2")) {
			assertTrue(rs.next());
			assertEquals("b", rs.getString(1));
		} finally {
			pg().mergeIn(saved);
		}
		SQLConnection conn2 = await(ctx, h -> Utils.getDatabaseConnection(MY, h));
		// DDL through updateIntoTable reports 0 updated rows.
		UpdateResult dropped = await(ctx, h -> Utils.updateIntoTable(conn2, "DROP TABLE mw_test_my", h));
		assertEquals(0, dropped.getUpdated());
	}

	@Test
	public void badSqlConfigFailsThroughTheHandler(TestContext ctx) throws Exception {
		// An unsupported asyncsql value must fail through the handler with this message rather
		// than throw.
		AsyncResult<SQLConnection> unknown = call(ctx, h -> Utils.getDatabaseConnection(pg().copy().put("asyncsql", "oracle"), h));
		assertEquals("Not supported AsyncSQL !!", unknown.cause().getMessage());
		JsonObject noDatabase = pg().copy();
		noDatabase.remove("database");
		// A config without database fails through the handler with this message.
		AsyncResult<List<JsonObject>> missing = call(ctx, h -> Utils.selectWithParams(noDatabase, "SELECT 1", new JsonArray(), h));
		assertEquals("Error!! No such config present.", missing.cause().getMessage());
	}

	@Test
	public void dataStoreClientsComeFromTheirConfigs(TestContext ctx) throws Exception {
		// Only creation from config is checked; the client is closed at once.
		MongoClient mongo = Utils.getMongodbClient(ConfigVerticle.VERTX);
		assertNotNull(mongo);
		mongo.close();
		// The SOLR handler's client must use the base URL given in the config.
		DataStoreHandler<?> solr = DataStoreHandlerFactory.getCacheHandler(ConfigVerticle.VERTX, DataStoreHandler.DataStoreType.SOLR);
		assertEquals("http://localhost:8983/solr/mw", ((VertxSolrClient) solr.getClient()).getBaseURL());
	}

	@Test
	public void utilities(TestContext ctx) throws Exception {
		Map<String, List<String>> value = new HashMap<>();
		value.put("k", new ArrayList<>(Arrays.asList("x", "y")));
		// A Map<String, List<String>> must survive the GZIP round trip unchanged.
		assertEquals(value, Utils.GZIPdecompress(Utils.GZIPcompress(value)));

		List<AsyncResultImpl<String>> xml = new ArrayList<>();
		// Results arrive through the handler; reading xml.get(0) right after the call relies on
		// that handler being called before generateObjectXml returns. The expected text is
		// indented by four spaces.
		Utils.generateObjectXml(new Note(), Note.class, xml::add);
		assertTrue(xml.get(0).result(), xml.get(0).result().contains("<note>\n    <text>hello</text>\n</note>"));

		// Fields of all the objects go into one map, and for a repeated key the later value wins,
		// so "a" holds v 3 rather than 1; the keys are expected in the order a, b.
		Map<String, JsonObject> map = Utils.jsonArrayToMap(new JsonArray("[{\"a\":{\"v\":1}},{\"b\":{\"v\":2},\"a\":{\"v\":3}}]"));
		assertEquals("[a, b]", map.keySet().toString());
		assertEquals(3, (int) map.get("a").getInteger("v"));

		pg().put("filePath", "/tmp/mw_test_files/");
		// The path is filePath, then 48 characters drawn from letters, digits, + and /, then .csv.
		assertTrue(Utils.createFilePath().matches("/tmp/mw_test_files/[A-Za-z0-9+/]{48}\\.csv"));

		// With a null reply, the encoded object still has a reply field set to null.
		assertEquals("{\"statusCode\":\"BR\",\"statusMessage\":\"No id\",\"reply\":null}",
				Utils.getReplyObject(ReplyStatus.BR.setStatusMessage("No id"), null).encode());
		// BR must show its own message again here, so the custom message must not carry over to
		// the next reply built from BR.
		assertEquals("Bad Request", Utils.getReplyObject(ReplyStatus.BR, null).getString("statusMessage"));
		assertEquals("PC", Utils.getReplyObject(ReplyStatus.PC, null).getString("statusCode"));
	}

	@Test
	public void setLogLevelLogsEachRecordOnce() {
		// This name is the second argument the command receives below.
		java.util.logging.Logger logger = java.util.logging.Logger.getLogger("mw.test.log");
		List<LogRecord> published = new ArrayList<>();
		// Only records whose message is "once" are collected, so other log output does not count;
		// the handler stays on the root logger after the test.
		java.util.logging.Logger.getLogger("").addHandler(new StreamHandler() {
			@Override
			public synchronized void publish(LogRecord record) {
				if ("once".equals(record.getMessage())) {
					published.add(record);
				}
			}
		});
		// The proxy answers args() with FINE and the logger name, and answers null for every other
		// method, so the command may only rely on args.
		new SetLogLevelCommand().process((CommandProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommandProcess.class }, (p, m, a) -> m.getName().equals("args") ? Arrays.asList("FINE", "mw.test.log") : null));
		logger.fine("once");
		// Exactly one record: after the command, a FINE record must reach the root handlers a
		// single time.
		assertEquals(1, published.size());
	}
}
