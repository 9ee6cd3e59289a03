// Stand-in for the host framework: fills the placeholders of a REST method URI.
package gov.va.med.imaging.proxy.rest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RestProxyCommon
{
	/** Replaces each key (e.g. "{personId}") in the URI by its value as given. */
	public static String replaceMethodUriWithValues(String methodUri, Map<String, String> keyValues)
	{
		String result = methodUri;
		for(Map.Entry<String, String> entry : keyValues.entrySet())
		{
			result = result.replace(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/** Replaces each key (e.g. "{personId}") in the URI by its URL-encoded (UTF-8) value. */
	public static String replaceMethodUriWithUrlEncodedValues(String methodUri, Map<String, String> keyValues)
	{
		String result = methodUri;
		for(Map.Entry<String, String> entry : keyValues.entrySet())
		{
			result = result.replace(entry.getKey(), URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return result;
	}
}
