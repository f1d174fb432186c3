/*
 * Stand-in for the EMR1 server, for local runs and tests. It holds the locations and orders of a
 * JSON file and serves the two calls the /emr1 routes make: ReadLocationsByType (XML) and the
 * order list (JSON). Requests without an Authorization header get 401, requests it cannot read 400.
 */
package stubs.emr1;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Emr1ServerStandIn {

	/** MINE,patientId,encounterId,'(types)','(statuses)','fromDate','toDate' */
	private static final Pattern ORDER_PARAMETERS = Pattern.compile("MINE,([^,]+),([^,]+),'\\(([^)]*)\\)','\\(([^)]*)\\)','([^']*)','([^']*)'");

	private final JsonObject data;

	private Emr1ServerStandIn(JsonObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		JsonObject data = new JsonObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		start(Vertx.vertx(), Integer.parseInt(args[0]), data, ar -> {
			if (ar.failed()) {
				ar.cause().printStackTrace();
				System.exit(1);
			}
		});
	}

	public static void start(Vertx vertx, int port, JsonObject data, Handler<AsyncResult<HttpServer>> done) {
		Emr1ServerStandIn server = new Emr1ServerStandIn(data);
		Router router = Router.router(vertx);
		router.route().handler(ctx -> {
			if (null == ctx.request().getHeader("Authorization")) {
				ctx.response().setStatusCode(401).end();
			} else {
				ctx.next();
			}
		});
		router.post("/b627/servlet/com.cerner.location.LocationServlet").handler(BodyHandler.create()).handler(server::readLocationsByType);
		router.get("/mpages/BHS_PRAX_ORDER_DETAIL_LS").handler(server::orderList);
		vertx.createHttpServer().requestHandler(router).listen(port, "localhost", done);
	}

	private void readLocationsByType(RoutingContext ctx) {
		try {
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(ctx.getBody().getBytes()));
			XPath xpath = XPathFactory.newInstance().newXPath();
			if (!"ReadLocationsByType".equals(xpath.evaluate("/RequestMessage/TransactionName", request))) {
				ctx.response().setStatusCode(400).end("Unknown transaction");
				return;
			}
			String type = xpath.evaluate("/RequestMessage/Payload/Type/Value", request);
			boolean patientCareOnly = Boolean.parseBoolean(xpath.evaluate("/RequestMessage/Payload/PatientCareOnly", request));
			String meaning = xpath.evaluate("/RequestMessage/Payload/DataStatus/Meaning", request);

			Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element payload = append(append(reply, reply, "ReplyMessage"), reply, "Payload");
			for (Object item : data.getJsonArray("locations")) {
				JsonObject location = (JsonObject) item;
				if (type.equals(location.getString("type")) && (!patientCareOnly || location.getBoolean("patientCare"))
						&& (meaning.isEmpty() || meaning.equals(location.getString("dataStatus")))) {
					Element element = append(payload, reply, "Location");
					append(element, reply, "Code").setTextContent(location.getString("code"));
					append(element, reply, "Display").setTextContent(location.getString("display"));
					append(append(element, reply, "Type"), reply, "Value").setTextContent(location.getString("type"));
					append(element, reply, "PatientCare").setTextContent(String.valueOf(location.getBoolean("patientCare")));
					append(append(element, reply, "DataStatus"), reply, "Meaning").setTextContent(location.getString("dataStatus"));
				}
			}
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
			ctx.response().putHeader("Content-Type", "application/xml").end(out.toString());
		} catch (Exception e) {
			ctx.response().setStatusCode(400).end("Unreadable RequestMessage: " + e.getMessage());
		}
	}

	private static Element append(org.w3c.dom.Node parent, Document document, String name) {
		return (Element) parent.appendChild(document.createElement(name));
	}

	/** Orders of the patient (encounterId 0: any encounter) of those types and statuses, ordered between the dates. */
	private void orderList(RoutingContext ctx) {
		String parameters = ctx.request().getParam("parameters");
		Matcher m = ORDER_PARAMETERS.matcher(null == parameters ? "" : parameters);
		LocalDate from;
		LocalDate to;
		try {
			if (!m.matches()) {
				throw new IllegalArgumentException("parameters: " + parameters);
			}
			from = LocalDate.parse(m.group(5));
			to = LocalDate.parse(m.group(6));
		} catch (RuntimeException e) {
			ctx.response().setStatusCode(400).end("Bad parameters: " + e.getMessage());
			return;
		}
		List<String> types = Arrays.asList(m.group(3).split(","));
		List<String> statuses = Arrays.asList(m.group(4).split(","));
		JsonArray orders = new JsonArray();
		for (Object item : data.getJsonArray("orders")) {
			JsonObject order = (JsonObject) item;
			LocalDate ordered = LocalDateTime.parse(order.getString("orderDate")).toLocalDate();
			if (m.group(1).equals(order.getString("patientId"))
					&& ("0".equals(m.group(2)) || m.group(2).equals(order.getString("encounterId")))
					&& types.contains(String.valueOf(order.getValue("type")))
					&& statuses.contains(String.valueOf(order.getValue("status")))
					&& !ordered.isBefore(from) && !ordered.isAfter(to)) {
				orders.add(order);
			}
		}
		ctx.response().putHeader("Content-Type", "application/json").end(new JsonObject().put("orders", orders).encode());
	}
}
