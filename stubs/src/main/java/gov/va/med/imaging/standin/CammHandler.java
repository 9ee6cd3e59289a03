// Stand-in for the remote Cerner/VA services: CAMM media query, media content, version and health.
package gov.va.med.imaging.standin;

import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * CAMM behind basic auth: the person's items whose serviceStartDateTime lies in [beginDate,endDate) (epoch seconds),
 * an item's content by identifier, the version JSON and the health text.
 */
class CammHandler
extends StandInHandler
{
	private static final String CONTENT_PATH = "/camm/mediaContent/";

	CammHandler(JSONObject data)
	{
		super(data);
	}

	@Override
	void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception
	{
		if (!authorised(exchange, "camm"))
			return;
		JSONObject camm = data.getJSONObject("camm");
		if (path.equals("/camm/version"))
			sendJson(exchange, camm.getJSONObject("version"));
		else if (path.equals("/camm/health"))
			sendText(exchange, camm.getString("health"));
		else if (path.equals("/camm/media"))
			sendJson(exchange, media(query));
		else if (path.startsWith(CONTENT_PATH))
			content(exchange, path.substring(CONTENT_PATH.length()));
		else
			notFound(exchange);
	}

	private JSONArray media(Map<String, String> query)
	{
		JSONArray result = new JSONArray();
		JSONObject patient = findPatient("personId", query.get("personId"));
		if (patient == null)
			return result;
		long begin = query.containsKey("beginDate") ? Long.parseLong(query.get("beginDate")) : Long.MIN_VALUE;
		long end = query.containsKey("endDate") ? Long.parseLong(query.get("endDate")) : Long.MAX_VALUE;
		for (JSONObject item : list(patient.getJSONArray("cammItems")))
		{
			long start = OffsetDateTime.parse(item.getString("serviceStartDateTime")).toEpochSecond();
			if (start >= begin && start < end)
				result.put(without(item, "content"));
		}
		return result;
	}

	private void content(HttpExchange exchange, String identifier)
	throws Exception
	{
		for (JSONObject patient : list(data.getJSONArray("patients")))
			for (JSONObject item : list(patient.getJSONArray("cammItems")))
				if (item.getString("identifier").equals(identifier) && item.has("content"))
				{
					send(exchange, 200, item.getString("mimeType"), Base64.getDecoder().decode(item.getString("content")));
					return;
				}
		notFound(exchange);
	}
}
