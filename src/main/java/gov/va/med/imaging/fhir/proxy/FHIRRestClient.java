package gov.va.med.imaging.fhir.proxy;

import gov.va.med.imaging.cm.configuration.FHIRConfiguration;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET client for the FHIR services with a bearer token, with the FHIR connection and meta data
 * time-outs. A non-2xx answer or a failed connection becomes a ConnectionException (a read
 * time-out keeps its "Read timed out" text).
 */
class FHIRRestClient
{
	private final static Logger logger = LogManager.getLogger(FHIRRestClient.class);

	private final FHIRConfiguration configuration;
	private final String accessToken;
	/**
	 * This is overwritten by every getUrl, including the "next" pages of a search, so one client
	 * must not serve concurrent calls.
	 */
	private String contentType;

	FHIRRestClient(FHIRConfiguration configuration, String accessToken)
	{
		this.configuration = configuration;
		this.accessToken = accessToken;
	}

	/**
	 * @return the body of {fhirServiceHttpProtocol}://{host}:{port}/{fhirServicePath}/{path}
	 */
	byte[] get(String path)
	throws ConnectionException, MethodException
	{
		// The path is appended as given, with no encoding. Callers pass it ready to use.
		return getUrl(configuration.getFhirServiceHttpProtocol() + "://" + configuration.getFhirServiceHost() + ":" + 
				configuration.getFhirServicePort() + "/" + configuration.getFhirServicePath() + "/" + path);
	}

	/**
	 * The Content-Type of the last answer.
	 */
	String getContentType()
	{
		return contentType;
	}

	/**
	 * Runs a FHIR search and follows the "next" link of each Bundle.
	 * 
	 * @return the entry resources of all pages
	 */
	List<JSONObject> search(String path)
	throws ConnectionException, MethodException
	{
		List<JSONObject> resources = new ArrayList<JSONObject>();
		try
		{
			JSONObject bundle = new JSONObject(new String(get(path), StandardCharsets.UTF_8));
			while(bundle != null)
			{
				// A Bundle without "entry" adds nothing. An entry without "resource" throws
				// JSONException, which becomes a MethodException.
				JSONArray entries = bundle.optJSONArray("entry", new JSONArray());
				for(int i = 0; i < entries.length(); i++)
					resources.add(entries.getJSONObject(i).getJSONObject("resource"));
				JSONArray links = bundle.optJSONArray("link", new JSONArray());
				// Reset before the links are scanned, so a page without a "next" link ends the
				// loop. If there are several, the last one wins.
				bundle = null;
				for(int i = 0; i < links.length(); i++)
				{
					if("next".equals(links.getJSONObject(i).optString("relation")))
						bundle = new JSONObject(new String(getUrl(links.getJSONObject(i).getString("url")), StandardCharsets.UTF_8));
				}
			}
		}
		catch(JSONException jX)
		{
			// A JSON failure on any page is reported with the first search path.
			throw new MethodException("FHIR search '" + path + "' answer is not a Bundle: " + jX.getMessage());
		}
		logger.debug("FHIR search '" + path + "' gave " + resources.size() + " resource(s)");
		return resources;
	}

	/**
	 * @return the text at the JSON pointer (e.g. "/type/text"), "" when absent
	 */
	static String text(JSONObject resource, String pointer)
	{
		Object value = resource.optQuery(pointer);
		// Non-text values are turned into text; a number 5 gives "5".
		return (value == null) ? "" : value.toString();
	}

	private byte[] getUrl(String url)
	throws ConnectionException, MethodException
	{
		logger.debug("FHIR GET " + url);
		try
		{
			HttpURLConnection connection = CMBasicAuthRestGetClient.openConnection("GET", url, 
					configuration.getConnectionTimeoutMs(), configuration.getMetaDataTimeoutMs());
			connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			// The null body makes this a plain GET with nothing sent.
			byte[] body = CMBasicAuthRestGetClient.exchange(connection, null);
			// This is set only after a successful exchange. A failed call leaves the previous
			// value.
			contentType = connection.getContentType();
			return body;
		}
		catch(MalformedURLException muX)
		{
			throw new MethodException(muX);
		}
	}
}
