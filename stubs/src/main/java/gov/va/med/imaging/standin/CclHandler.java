// Stand-in for the remote Cerner/VA services: DICOM and non-DICOM CCL queries.
package gov.va.med.imaging.standin;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * CCL behind basic auth: {@code parameters=MINE,personId,0[,^from^[,^to^]]} gives the person's rows of that kind
 * whose date lies in [from,to) (dd-MMM-yyyy HH:mm, GMT).
 */
class CclHandler
extends StandInHandler
{
	private static final DateTimeFormatter CCL_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("dd-MMM-yyyy HH:mm").toFormatter(Locale.ENGLISH);

	CclHandler(JSONObject data)
	{
		super(data);
	}

	@Override
	void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception
	{
		if (!authorised(exchange, "ccl"))
			return;
		String kind = path.replaceAll("/$", "");
		if (kind.equals("/ccl/dicom"))
			sendJson(exchange, rows("cclDicom", query.get("parameters").split(",")));
		else if (kind.equals("/ccl/nondicom"))
			sendJson(exchange, rows("cclNonDicom", query.get("parameters").split(",")));
		else
			notFound(exchange);
	}

	private JSONObject rows(String kind, String[] parameters)
	{
		JSONArray rows = new JSONArray();
		JSONObject patient = findPatient("personId", parameters[1]);
		Instant from = parameters.length > 3 ? cclDate(parameters[3]) : Instant.MIN;
		Instant to = parameters.length > 4 ? cclDate(parameters[4]) : Instant.MAX;
		if (patient != null)
			for (JSONObject row : list(patient.getJSONArray(kind)))
			{
				Instant date = Instant.parse(row.getString("date"));
				if (!date.isBefore(from) && date.isBefore(to))
					rows.put(without(row, "date"));
			}
		return new JSONObject().put("REPLY_DATA", new JSONObject().put("CE_DATA", rows));
	}

	private static Instant cclDate(String text)
	{
		return LocalDateTime.parse(text.replace("^", "").trim(), CCL_DATE).toInstant(ZoneOffset.UTC);
	}
}
