// Stand-in for the remote Cerner/VA services: request parsing, credential checks and answers shared by the handlers.
package gov.va.med.imaging.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Base of the service handlers: decodes the query, answers 500 with the error text when serving fails.
 */
abstract class StandInHandler
implements HttpHandler
{
	protected final JSONObject data;

	StandInHandler(JSONObject data)
	{
		this.data = data;
	}

	abstract void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception;

	@Override
	public void handle(HttpExchange exchange)
	throws IOException
	{
		try
		{
			serve(exchange, exchange.getRequestURI().getPath(), parseForm(exchange.getRequestURI().getRawQuery()));
		}
		catch (Exception e)
		{
			send(exchange, 500, "text/plain", e.toString().getBytes(UTF_8));
		}
		finally
		{
			exchange.close();
		}
	}

	/** Decodes application/x-www-form-urlencoded text (a query or a form body). */
	static Map<String, String> parseForm(String text)
	{
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&"))
			{
				String[] nameValue = pair.split("=", 2);
				result.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
			}
		return result;
	}

	/** True when the request carries the basic credentials of the service in the data; otherwise answers 401. */
	boolean authorised(HttpExchange exchange, String service)
	throws IOException
	{
		JSONObject credentials = data.getJSONObject("credentials").getJSONObject(service);
		String expected = "Basic " + Base64.getEncoder().encodeToString(
				(credentials.getString("user") + ":" + credentials.getString("password")).getBytes(UTF_8));
		if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
			return true;
		exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + service + "\"");
		unauthorised(exchange);
		return false;
	}

	static void unauthorised(HttpExchange exchange)
	throws IOException
	{
		send(exchange, 401, "text/plain", "Unauthorized".getBytes(UTF_8));
	}

	static void notFound(HttpExchange exchange)
	throws IOException
	{
		send(exchange, 404, "text/plain", "Not Found".getBytes(UTF_8));
	}

	static void sendJson(HttpExchange exchange, Object json)
	throws IOException
	{
		send(exchange, 200, "application/json", json.toString().getBytes(UTF_8));
	}

	static void sendText(HttpExchange exchange, String text)
	throws IOException
	{
		send(exchange, 200, "text/plain", text.getBytes(UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body)
	throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	/** The patient whose field (icn or personId) has the value, or null. */
	JSONObject findPatient(String field, String value)
	{
		for (JSONObject patient : list(data.getJSONArray("patients")))
			if (patient.getString(field).equals(value))
				return patient;
		return null;
	}

	static List<JSONObject> list(JSONArray array)
	{
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			result.add(array.getJSONObject(i));
		return result;
	}

	/** A copy of the data object without the fields kept only for the stand-in. */
	static JSONObject without(JSONObject object, String field)
	{
		JSONObject copy = new JSONObject(object.toString());
		copy.remove(field);
		return copy;
	}
}
