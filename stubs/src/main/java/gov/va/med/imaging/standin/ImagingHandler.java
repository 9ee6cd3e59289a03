// Stand-in for the remote Cerner/VA services: Cerner imaging study attributes, DICOM objects, thumbnails, version and health.
package gov.va.med.imaging.standin;

import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Imaging behind basic auth. A study is found by studyUid and deviceId; seriesUid and instanceUid narrow it, else
 * the first instance is taken. Unknown study, series or instance gives 404.
 */
class ImagingHandler
extends StandInHandler
{
	ImagingHandler(JSONObject data)
	{
		super(data);
	}

	@Override
	void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception
	{
		if (!authorised(exchange, "imaging"))
			return;
		JSONObject imaging = data.getJSONObject("imaging");
		if (path.equals("/imaging/version"))
		{
			sendJson(exchange, imaging.getJSONObject("version"));
			return;
		}
		if (path.equals("/imaging/health"))
		{
			sendText(exchange, imaging.getString("health"));
			return;
		}
		JSONObject[] found = locate(query);
		if (found == null)
			notFound(exchange);
		else if (path.equals("/imaging/studyAttributes"))
			sendJson(exchange, attributes(found[0], "true".equals(query.get("loadSeriesBase")), "true".equals(query.get("loadInstance"))));
		else if (path.equals("/imaging/dicomObject"))
			send(exchange, 200, "application/dicom", DicomWriter.write(data.getJSONObject("dicom"), found[0], found[1], found[2]));
		else if (path.equals("/imaging/thumbnail"))
			send(exchange, 200, "image/jpeg", Base64.getDecoder().decode(found[0].getString("thumbnail")));
		else
			notFound(exchange);
	}

	/** {study, series, instance} matching the query, or null. */
	private JSONObject[] locate(Map<String, String> query)
	{
		for (JSONObject study : list(data.getJSONArray("studies")))
			if (study.getString("studyUid").equals(query.get("studyUid"))
					&& String.valueOf(study.getInt("deviceId")).equals(query.get("deviceId")))
				for (JSONObject series : list(study.getJSONArray("series")))
					if (!query.containsKey("seriesUid") || series.getString("seriesUid").equals(query.get("seriesUid")))
						for (JSONObject instance : list(series.getJSONArray("instances")))
							if (!query.containsKey("instanceUid") || instance.getString("sopInstanceUid").equals(query.get("instanceUid")))
								return new JSONObject[] {study, series, instance};
		return null;
	}

	private static JSONObject attributes(JSONObject study, boolean loadSeries, boolean loadInstances)
	{
		JSONObject dicom = study.getJSONObject("dicom");
		Set<String> modalities = new LinkedHashSet<String>();
		JSONArray seriesList = new JSONArray();
		for (JSONObject series : list(study.getJSONArray("series")))
		{
			modalities.add(series.getString("modality"));
			JSONObject seriesAnswer = new JSONObject().put("seriesUid", series.getString("seriesUid"))
					.put("seriesNumber", series.getInt("seriesNumber")).put("modality", series.getString("modality"));
			if (loadInstances)
			{
				JSONArray instances = new JSONArray();
				for (JSONObject instance : list(series.getJSONArray("instances")))
					instances.put(new JSONObject().put("sopInstanceUid", instance.getString("sopInstanceUid"))
							.put("instanceNumber", instance.getInt("instanceNumber")));
				seriesAnswer.put("instances", instances);
			}
			seriesList.put(seriesAnswer);
		}
		JSONObject answer = new JSONObject().put("studyUid", study.getString("studyUid"))
				.put("accessionNumber", study.getString("accessionNumber")).put("description", study.getString("description"))
				.put("studyDate", dicom.getString("StudyDate")).put("patientName", dicom.getString("PatientName"))
				.put("procedure", study.getString("procedure")).put("modality", String.join("\\", modalities));
		if (loadSeries)
			answer.put("series", seriesList);
		return answer;
	}
}
