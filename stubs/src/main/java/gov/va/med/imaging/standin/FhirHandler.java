// Stand-in for the remote Cerner/VA services: FHIR R4 DocumentReference, DiagnosticReport, Encounter and Binary.
package gov.va.med.imaging.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * FHIR behind a bearer token from {@link OAuth2Handler}: searchset Bundles of the patient's DocumentReferences or
 * DiagnosticReports paged by _count/_page with absolute next links, Encounters by _id list, Binary bytes by id.
 */
class FhirHandler
extends StandInHandler
{
	private final OAuth2Handler oauth2;

	FhirHandler(JSONObject data, OAuth2Handler oauth2)
	{
		super(data);
		this.oauth2 = oauth2;
	}

	@Override
	void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception
	{
		if (!oauth2.valid(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			unauthorised(exchange);
			return;
		}
		String[] parts = path.substring("/fhir/".length()).split("/");
		if (parts.length == 1 && parts[0].equals("DocumentReference"))
			sendJson(exchange, patientBundle(exchange, path, query, "documentReferences"));
		else if (parts.length == 1 && parts[0].equals("DiagnosticReport"))
			sendJson(exchange, patientBundle(exchange, path, query, "diagnosticReports"));
		else if (parts.length == 1 && parts[0].equals("Encounter"))
			sendJson(exchange, encounters(query.getOrDefault("_id", "")));
		else if (parts.length == 2 && parts[0].equals("Binary"))
			binary(exchange, parts[1]);
		else
			notFound(exchange);
	}

	private JSONObject patientBundle(HttpExchange exchange, String path, Map<String, String> query, String kind)
	{
		String personId = query.getOrDefault("patient", "");
		JSONObject patient = findPatient("personId", personId);
		List<JSONObject> resources = list(patient == null ? new JSONArray() : patient.getJSONArray(kind));
		int count = query.containsKey("_count") ? Integer.parseInt(query.get("_count")) : Math.max(resources.size(), 1);
		int page = query.containsKey("_page") ? Integer.parseInt(query.get("_page")) : 1;
		int from = Math.min((page - 1) * count, resources.size());
		int to = Math.min(from + count, resources.size());
		String pageUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + path + "?patient="
				+ URLEncoder.encode(personId, UTF_8) + "&_count=" + count + "&_page=";
		JSONObject bundle = bundle(resources.subList(from, to), resources.size());
		bundle.getJSONArray("link").put(new JSONObject().put("relation", "self").put("url", pageUrl + page));
		if (to < resources.size())
			bundle.getJSONArray("link").put(new JSONObject().put("relation", "next").put("url", pageUrl + (page + 1)));
		return bundle;
	}

	private JSONObject encounters(String ids)
	{
		List<String> wanted = Arrays.asList(ids.split(","));
		List<JSONObject> found = list(data.getJSONArray("encounters"));
		found.removeIf(encounter -> !wanted.contains(encounter.getString("id")));
		return bundle(found, found.size());
	}

	private static JSONObject bundle(List<JSONObject> resources, int total)
	{
		JSONArray entries = new JSONArray();
		for (JSONObject resource : resources)
			entries.put(new JSONObject().put("resource", resource));
		return new JSONObject().put("resourceType", "Bundle").put("type", "searchset").put("total", total)
				.put("link", new JSONArray()).put("entry", entries);
	}

	private void binary(HttpExchange exchange, String id)
	throws Exception
	{
		for (JSONObject binary : list(data.getJSONArray("binaries")))
			if (binary.getString("id").equals(id))
			{
				send(exchange, 200, binary.getString("contentType"), Base64.getDecoder().decode(binary.getString("data")));
				return;
			}
		notFound(exchange);
	}
}
