// Stand-in for the FHIR DSTU2 server, for local runs and tests: keeps resources in memory and
// answers PUT, reads and searches under /baseDstu2 with HAPI FHIR's DSTU2 model and search parameters.
package stubs.fhir;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.RuntimeResourceDefinition;
import ca.uhn.fhir.context.RuntimeSearchParam;
import ca.uhn.fhir.model.api.ICompositeElement;
import ca.uhn.fhir.model.api.IResource;
import ca.uhn.fhir.model.base.composite.BaseResourceReferenceDt;
import ca.uhn.fhir.model.dstu2.composite.CodeableConceptDt;
import ca.uhn.fhir.model.dstu2.composite.CodingDt;
import ca.uhn.fhir.model.dstu2.composite.ContactPointDt;
import ca.uhn.fhir.model.dstu2.composite.IdentifierDt;
import ca.uhn.fhir.model.dstu2.composite.PeriodDt;
import ca.uhn.fhir.model.dstu2.composite.ResourceReferenceDt;
import ca.uhn.fhir.model.dstu2.resource.Bundle;
import ca.uhn.fhir.model.dstu2.valueset.BundleTypeEnum;
import ca.uhn.fhir.model.primitive.DateTimeDt;
import ca.uhn.fhir.model.primitive.IdDt;
import ca.uhn.fhir.model.primitive.StringDt;
import ca.uhn.fhir.parser.DataFormatException;
import ca.uhn.fhir.rest.method.RestSearchParameterTypeEnum;
import ca.uhn.fhir.util.FhirTerser;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.MultiMap;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import org.hl7.fhir.instance.model.api.IPrimitiveType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FhirServerStandIn {

	private static final String BASE = "/baseDstu2";
	private static final FhirContext CTX = FhirContext.forDstu2();
	private static final FhirTerser TERSER = CTX.newTerser();
	/**
	 * Only the ge and le prefixes are known here, so a date with another DSTU2 prefix such as gt,
	 * lt or ne fails isDate and the search answers 400, whereas DSTU2 defines those prefixes.
	 */
	private static final String PREFIX = "^(ge|le)";
	private static final List<String> IGNORED = Arrays.asList("_pretty", "_format", "_include", "_offset");

	private final Map<String, IResource> store = new LinkedHashMap<>();
	private final int pageSize;

	public FhirServerStandIn(int pageSize) {
		this.pageSize = pageSize;
	}

	/** Arguments: port, Bundle JSON file, optional page size (20). */
	public static void main(String[] args) throws Exception {
		FhirServerStandIn standIn = new FhirServerStandIn(args.length > 2 ? Integer.parseInt(args[2]) : 20);
		String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		CTX.newJsonParser().parseResource(Bundle.class, json).getEntry().forEach(e -> standIn.put(e.getResource()));
		standIn.start(Vertx.vertx(), Integer.parseInt(args[0]), ar -> System.out.println(ar.succeeded()
				? "FHIR stand-in on port " + args[0] + " with " + standIn.store.size() + " resources" : ar.cause()));
	}

	public void put(IResource resource) {
		store.put(resource.getResourceName() + "/" + resource.getIdElement().getIdPart(), resource);
	}

	public void start(Vertx vertx, int port, Handler<AsyncResult<HttpServer>> handler) {
		Router router = Router.router(vertx);
		router.route().handler(BodyHandler.create());
		// Every PUT answers 200 with the stored resource, even when it creates a new one, whereas
		// a FHIR DSTU2 update answers 201 Created for a resource that did not exist before.
		router.put(BASE + "/:type/:id").handler(rc -> {
			IResource resource = (IResource) CTX.newJsonParser().parseResource(rc.getBodyAsString());
			resource.setId(new IdDt(rc.pathParam("type"), rc.pathParam("id")));
			put(resource);
			send(rc, resource);
		});
		router.get(BASE + "/:type/:id").handler(rc -> {
			IResource resource = store.get(rc.pathParam("type") + "/" + rc.pathParam("id"));
			if (resource == null) {
				rc.response().setStatusCode(404).end();
			} else {
				send(rc, resource);
			}
		});
		router.get(BASE + "/:type").handler(this::search);
		vertx.createHttpServer().requestHandler(router).listen(port, handler);
	}

	private void send(RoutingContext rc, IResource resource) {
		rc.response().putHeader("Content-Type", "application/json+fhir;charset=utf-8")
				.end(CTX.newJsonParser().encodeResourceToString(resource));
	}

	private void search(RoutingContext rc) {
		RuntimeResourceDefinition def;
		try {
			def = CTX.getResourceDefinition(rc.pathParam("type"));
		} catch (DataFormatException e) {
			rc.response().setStatusCode(404).end();
			return;
		}
		MultiMap params = rc.queryParams();
		for (String name : params.names()) {
			RuntimeSearchParam param = def.getSearchParam(name);
			if (param == null ? !IGNORED.contains(name) : param.getParamType() == RestSearchParameterTypeEnum.DATE
					&& !params.getAll(name).stream().allMatch(FhirServerStandIn::isDate)) {
				rc.response().setStatusCode(400).end("Unknown search parameter or invalid date: " + name);
				return;
			}
		}
		List<IResource> found = new ArrayList<>();
		for (IResource resource : store.values()) {
			if (resource.getResourceName().equals(def.getName()) && params.names().stream()
					.filter(name -> !IGNORED.contains(name)).allMatch(name -> params.getAll(name).stream()
							.allMatch(value -> matches(resource, def.getSearchParam(name), value)))) {
				found.add(resource);
			}
		}
		int total = found.size();
		// _include is honoured only as "*", which adds the targets of the matches' references one
		// level deep; a named include such as Patient:organization is accepted but adds nothing,
		// whereas a FHIR server adds the targets of the named reference.
		if ("*".equals(params.get("_include"))) {
			for (IResource match : new ArrayList<>(found)) {
				for (ResourceReferenceDt ref : TERSER.getAllPopulatedChildElementsOfType(match, ResourceReferenceDt.class)) {
					IResource included = store.get(ref.getReference().getResourceType() + "/" + ref.getReference().getIdPart());
					if (included != null && !found.contains(included)) {
						found.add(included);
					}
				}
			}
		}
		int offset = params.contains("_offset") ? Integer.parseInt(params.get("_offset")) : 0;
		Bundle bundle = new Bundle().setType(BundleTypeEnum.SEARCH_RESULTS).setTotal(total);
		found.subList(Math.min(offset, found.size()), Math.min(offset + pageSize, found.size()))
				.forEach(resource -> bundle.addEntry().setResource(resource));
		if (offset + pageSize < found.size()) {
			String query = rc.request().query().replaceAll("(^|&)_offset=\\d+", "");
			bundle.addLink().setRelation("next").setUrl("http://" + rc.request().host() + rc.request().path() + "?"
					+ (query.isEmpty() ? "" : query + "&") + "_offset=" + (offset + pageSize));
		}
		send(rc, bundle);
	}

	/** Whether any value at the parameter's path (alternatives split on "|") matches value. */
	private static boolean matches(IResource resource, RuntimeSearchParam param, String value) {
		for (String path : param.getPath().split("\\|")) {
			for (Object element : TERSER.getValues(resource, path.trim().replaceAll("\\(.*\\)", ""))) {
				switch (param.getParamType()) {
				case REFERENCE:
					if (element instanceof BaseResourceReferenceDt && new IdDt(value).getIdPart()
							.equals(((BaseResourceReferenceDt) element).getReference().getIdPart())) {
						return true;
					}
					break;
				case STRING:
					if (strings(element).stream().anyMatch(s -> s.toLowerCase().startsWith(value.toLowerCase()))) {
						return true;
					}
					break;
				case DATE:
					if (dateMatches(element, value)) {
						return true;
					}
					break;
				default:
					if (tokenMatches(element, value)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static List<String> strings(Object element) {
		List<String> strings = new ArrayList<>();
		if (element instanceof IPrimitiveType) {
			strings.add(((IPrimitiveType<?>) element).getValueAsString());
		} else if (element instanceof ICompositeElement) {
			((ICompositeElement) element).getAllPopulatedChildElementsOfType(StringDt.class)
					.forEach(s -> strings.add(s.getValue()));
		}
		strings.removeIf(Objects::isNull);
		return strings;
	}

	/** value is "code" or "system|code". */
	private static boolean tokenMatches(Object element, String value) {
		int bar = value.indexOf('|');
		String system = bar < 0 ? null : value.substring(0, bar);
		String code = value.substring(bar + 1);
		List<String[]> tokens = new ArrayList<>();
		if (element instanceof CodeableConceptDt) {
			((CodeableConceptDt) element).getCoding().forEach(c -> tokens.add(new String[] { c.getSystem(), c.getCode() }));
		} else if (element instanceof CodingDt) {
			tokens.add(new String[] { ((CodingDt) element).getSystem(), ((CodingDt) element).getCode() });
		} else if (element instanceof IdentifierDt) {
			tokens.add(new String[] { ((IdentifierDt) element).getSystem(), ((IdentifierDt) element).getValue() });
		} else if (element instanceof ContactPointDt) {
			tokens.add(new String[] { null, ((ContactPointDt) element).getValue() });
		} else if (element instanceof IPrimitiveType) {
			tokens.add(new String[] { null, ((IPrimitiveType<?>) element).getValueAsString() });
		}
		return tokens.stream().anyMatch(t -> code.equals(t[1]) && (system == null || system.equals(t[0])));
	}

	private static boolean isDate(String value) {
		try {
			return new DateTimeDt(value.replaceFirst(PREFIX, "")).getValue() != null;
		} catch (DataFormatException e) {
			return false;
		}
	}

	/** value is a date with an optional DSTU2 prefix (ge, le); compared to the given precision. */
	private static boolean dateMatches(Object element, String value) {
		String prefix = value.matches(PREFIX + ".*") ? value.substring(0, 2) : "";
		String date = value.substring(prefix.length());
		List<String> dates = new ArrayList<>();
		if (element instanceof PeriodDt) {
			dates.add(((PeriodDt) element).getStartElement().getValueAsString());
			dates.add(((PeriodDt) element).getEndElement().getValueAsString());
		} else if (element instanceof IPrimitiveType) {
			dates.add(((IPrimitiveType<?>) element).getValueAsString());
		}
		dates.removeIf(Objects::isNull);
		for (String d : dates) {
			int cmp = d.substring(0, Math.min(d.length(), date.length())).compareTo(date);
			if (prefix.isEmpty() ? cmp == 0 : prefix.equals("ge") ? cmp >= 0 : cmp <= 0) {
				return true;
			}
		}
		return false;
	}
}
