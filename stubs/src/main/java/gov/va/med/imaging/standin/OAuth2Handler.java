// Stand-in for the remote Cerner/VA services: OAuth2 client-credentials token endpoint that remembers its tokens.
package gov.va.med.imaging.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * {@code POST /oauth2/token} with the data's basic credentials and grant_type=client_credentials issues a bearer token
 * valid for the data's expiresIn seconds; {@link #valid(String)} checks an Authorization header against the issued ones.
 */
class OAuth2Handler
extends StandInHandler
{
	private final Map<String, Instant> tokens = new ConcurrentHashMap<String, Instant>();

	OAuth2Handler(JSONObject data)
	{
		super(data);
	}

	@Override
	void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception
	{
		if (!path.equals("/oauth2/token") || !exchange.getRequestMethod().equals("POST"))
		{
			notFound(exchange);
			return;
		}
		if (!authorised(exchange, "oauth2"))
			return;
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8).trim());
		if (!"client_credentials".equals(form.get("grant_type")))
		{
			send(exchange, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}".getBytes(UTF_8));
			return;
		}
		int expiresIn = data.getJSONObject("credentials").getJSONObject("oauth2").getInt("expiresIn");
		String token = UUID.randomUUID().toString();
		tokens.put(token, Instant.now().plusSeconds(expiresIn));
		sendJson(exchange, new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", expiresIn));
	}

	/** True for "Bearer T" where T was issued here and has not expired. */
	boolean valid(String authorization)
	{
		if (authorization == null || !authorization.startsWith("Bearer "))
			return false;
		Instant expiry = tokens.get(authorization.substring("Bearer ".length()).trim());
		return expiry != null && Instant.now().isBefore(expiry);
	}
}
