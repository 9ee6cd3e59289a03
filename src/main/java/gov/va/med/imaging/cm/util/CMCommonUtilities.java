package gov.va.med.imaging.cm.util;

import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.OauthConfiguration;
import gov.va.med.imaging.cm.exceptions.CMConnectionException;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.cm.rest.proxy.CMCernerPersonId;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Cerner helpers: the Millennium (MIL) person alias lookup that maps an ICN to a Cerner person id,
 * and the recognition of read time-outs in error texts.
 */
public class CMCommonUtilities
{
	private final static Logger logger = LogManager.getLogger(CMCommonUtilities.class);

	/**
	 * This is the message of a java.net.SocketTimeoutException raised when reading.
	 */
	private final static String READ_TIMEOUT_TEXT = "Read timed out";

	/**
	 * One generator serves all OAuth nonces; SecureRandom can be shared between threads.
	 */
	private final static SecureRandom random = new SecureRandom();

	/**
	 * Asks MIL for the Cerner person id of the ICN with an OAuth 1.0 (HMAC-SHA1) signed GET.
	 * @return the person id, or an error message when the lookup failed
	 * @throws MethodException when MIL knows no person for the ICN ("Cerner PersonId is null ...")
	 * @throws CMConnectionException when MIL refuses the request (401/403)
	 */
	public static CMCernerPersonId getCernerPersonId(CMDataSourceConfiguration configuration,
			OauthConfiguration oauthConfiguration, String icn)
	throws MethodException, ConnectionException
	{
		CMCernerPersonId result = new CMCernerPersonId();
		String personId;
		try
		{
			// sorted by name, as the OAuth signature base string wants them
			Map<String, String> query = new TreeMap<String, String>();
			// The query that is sent and the query that is signed come from this one map. A
			// parameter added only to the URL would make the signature fail to match.
			query.put("alias", icn);
			query.put("aliasPoolCd", Integer.toString(configuration.getAliasPoolId()));
			query.put("aliasTypeCd", Integer.toString(configuration.getAliasTypeId()));
			String baseUrl = configuration.getMilHttpProtocol() + "://" + configuration.getMilServiceHost() + ":" +
					configuration.getMilServicePort() + "/" + configuration.getMilServicePath();
			// join percent-encodes the query values the same way the signature base string does.
			HttpURLConnection connection = CMBasicAuthRestGetClient.openConnection("GET", baseUrl + "?" + join(query, "&", ""),
					oauthConfiguration.getOauthConnectionTimeoutMs(), oauthConfiguration.getOauthReadTimeoutMs());
			// Signed over baseUrl without the query string; the query pairs enter the signature as
			// parameters instead.
			connection.setRequestProperty("Authorization", oauthAuthorization(oauthConfiguration, "GET", baseUrl, query));
			connection.setRequestProperty("Accept", "application/json");
			byte[] answer = CMBasicAuthRestGetClient.exchange(connection, null);
			// A missing personId gives null, which becomes a MethodException below, outside the
			// catch-all.
			personId = new JSONObject(new String(answer, StandardCharsets.UTF_8)).optString("personId", null);
		}
		catch(CMConnectionException cmcX)
		{
			throw cmcX;
		}
		catch(Exception x)
		{
			logger.error("MIL person alias lookup failed for ICN " + icn, x);
			result.setErrorMessage("MIL person alias lookup failed - " + x.getMessage());
			return result;
		}
		if(personId == null)
			throw new MethodException("Cerner PersonId is null for ICN " + icn);
		result.setCernerPersonId(personId);
		return result;
	}

	/**
	 * @return true when the message tells of a read time-out
	 */
	public static boolean isReadTimeoutError(String message)
	{
		return message != null && message.contains(READ_TIMEOUT_TEXT);
	}

	/**
	 * The OAuth 1.0 Authorization header (RFC 5849): consumer key only, so the token secret is empty.
	 */
	private static String oauthAuthorization(OauthConfiguration oauthConfiguration, String method, String url,
			Map<String, String> query)
	throws GeneralSecurityException, MalformedURLException
	{
		Map<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_consumer_key", oauthConfiguration.getOauthConsumerKey());
		// A random 64-bit value as 1 to 16 hex digits, new for each request.
		oauth.put("oauth_nonce", Long.toHexString(random.nextLong()));
		oauth.put("oauth_signature_method", oauthConfiguration.getOauthSignatureMethod());
		// Seconds since the epoch, not milliseconds.
		oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
		oauth.put("oauth_version", oauthConfiguration.getOauthVersion());

		// The query and oauth_ parameters are merged and sorted by name. oauth_signature is not in
		// the map yet, so it is never signed.
		Map<String, String> parameters = new TreeMap<String, String>(query);
		parameters.putAll(oauth);
		// For example: "GET&https%3A%2F%2Fhost%2Fpath&alias%3D...%26oauth_consumer_key%3D...".
		String baseString = method + "&" + percentEncode(baseStringUri(url)) + "&" + percentEncode(join(parameters, "&", ""));
		// The MAC is always HmacSHA1; the configured signature method only fills
		// oauth_signature_method.
		Mac mac = Mac.getInstance("HmacSHA1");
		String key = percentEncode(oauthConfiguration.getOauthConsumerSecret()) + "&";
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		// Added after signing, so the signature appears only in the header.
		oauth.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8))));
		// Pairs are separated by ", " and values are quoted, for example oauth_nonce="1a2b",
		// oauth_signature="...".
		return "OAuth " + join(oauth, ", ", "\"");
	}

	/**
	 * Scheme and host in lower case; the port only when it is not the scheme's default.
	 */
	private static String baseStringUri(String url)
	throws MalformedURLException
	{
		URL target = new URL(url);
		// getPort() is -1 when the URL names no port.
		int port = target.getPort();
		return target.getProtocol().toLowerCase() + "://" + target.getHost().toLowerCase() +
				(port == -1 || port == target.getDefaultPort() ? "" : ":" + port) + target.getPath();
	}

	/**
	 * name=value pairs, both percent-encoded, in the map's order; the value put in quotes when asked.
	 */
	private static String join(Map<String, String> parameters, String separator, String quote)
	{
		StringJoiner joined = new StringJoiner(separator);
		for(Map.Entry<String, String> parameter : parameters.entrySet())
			joined.add(percentEncode(parameter.getKey()) + "=" + quote + percentEncode(parameter.getValue()) + quote);
		return joined.toString();
	}

	/**
	 * RFC 3986 percent-encoding as RFC 5849 asks for it.
	 */
	private static String percentEncode(String value)
	{
		// URLEncoder form-encodes: a space becomes "+", "*" stays and "~" becomes %7E. The
		// replaces give RFC 3986 form, so "a b*~" becomes "a%20b%2A~". A literal "+" is already
		// %2B, so it is not affected. A null value throws NullPointerException.
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
