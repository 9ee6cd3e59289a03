// Stand-in for the remote Cerner/VA services: Millennium person alias lookup behind OAuth 1.0 HMAC-SHA1.
package gov.va.med.imaging.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * {@code GET /mil/personAlias?alias=ICN&aliasPoolCd=..&aliasTypeCd=..} signed per RFC 5849 with the data's consumer
 * key and secret (empty token secret): {"personId":"N"}, or {} for an unknown ICN or alias pool/type; 401 when the
 * signature does not verify.
 */
class MilHandler
extends StandInHandler
{
	MilHandler(JSONObject data)
	{
		super(data);
	}

	@Override
	void serve(HttpExchange exchange, String path, Map<String, String> query)
	throws Exception
	{
		if (!path.equals("/mil/personAlias"))
		{
			notFound(exchange);
			return;
		}
		if (!signed(exchange, query))
		{
			unauthorised(exchange);
			return;
		}
		JSONObject mil = data.getJSONObject("mil");
		JSONObject patient = findPatient("icn", query.get("alias"));
		JSONObject answer = new JSONObject();
		if (patient != null && mil.getString("aliasPoolCd").equals(query.get("aliasPoolCd"))
				&& mil.getString("aliasTypeCd").equals(query.get("aliasTypeCd")))
			answer.put("personId", patient.getString("personId"));
		sendJson(exchange, answer);
	}

	private boolean signed(HttpExchange exchange, Map<String, String> query)
	throws Exception
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth "))
			return false;
		Map<String, String> oauth = new HashMap<String, String>();
		for (String part : header.substring("OAuth ".length()).split(","))
		{
			String[] nameValue = part.trim().split("=", 2);
			if (nameValue.length == 2)
				oauth.put(nameValue[0], percentDecode(nameValue[1].replace("\"", "")));
		}
		JSONObject keys = data.getJSONObject("credentials").getJSONObject("oauth1");
		String signature = oauth.get("oauth_signature");
		// Only the consumer key, signature method and signature are checked here. A server
		// following RFC 5849 also rejects a nonce and timestamp pair it has already seen. This
		// stub uses oauth_nonce and oauth_timestamp only as signed parameters, so the same signed
		// request verifies again.
		if (signature == null || !keys.getString("consumerKey").equals(oauth.get("oauth_consumer_key"))
				|| !"HMAC-SHA1".equals(oauth.get("oauth_signature_method")))
			return false;

		List<String[]> parameters = new ArrayList<String[]>();
		query.forEach((name, value) -> parameters.add(new String[] {percentEncode(name), percentEncode(value)}));
		oauth.forEach((name, value) ->
		{
			if (name.startsWith("oauth_") && !name.equals("oauth_signature"))
				parameters.add(new String[] {percentEncode(name), percentEncode(value)});
		});
		parameters.sort(Comparator.comparing((String[] p) -> p[0]).thenComparing(p -> p[1]));
		String normalised = parameters.stream().map(p -> p[0] + "=" + p[1]).collect(Collectors.joining("&"));
		// The scheme is always http. RFC 5849 instead takes the request's own scheme, so a client
		// that signs an https URL gets 401 here.
		String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host").toLowerCase() + exchange.getRequestURI().getRawPath();
		String baseString = exchange.getRequestMethod().toUpperCase() + "&" + percentEncode(baseUrl) + "&" + percentEncode(normalised);

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((percentEncode(keys.getString("consumerSecret")) + "&").getBytes(UTF_8), "HmacSHA1"));
		byte[] expected = Base64.getEncoder().encode(mac.doFinal(baseString.getBytes(UTF_8)));
		return MessageDigest.isEqual(expected, signature.getBytes(UTF_8));
	}

	/** RFC 3986 unreserved characters stay, everything else is %XX (RFC 5849 3.6). */
	private static String percentEncode(String text)
	{
		return URLEncoder.encode(text, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** Percent-decoding in which '+' stays '+'. */
	private static String percentDecode(String text)
	{
		return URLDecoder.decode(text.replace("+", "%2B"), UTF_8);
	}
}
