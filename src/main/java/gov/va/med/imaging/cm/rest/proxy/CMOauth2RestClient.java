package gov.va.med.imaging.cm.rest.proxy;

import gov.va.med.imaging.cm.configuration.Oauth2Configuration;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Gets an OAuth2 access token for the FHIR services with the client-credentials grant.
 */
public class CMOauth2RestClient
{
	private final static Logger logger = LogManager.getLogger(CMOauth2RestClient.class);

	/**
	 * This is static, so all callers share one value, and it reflects whichever call wrote it
	 * last.
	 */
	private static String errorMessage = null;

	/**
	 * POSTs grant_type=client_credentials with basic authentication to the access token URL.
	 * @return the access token, or null when it could not be had (getErrorMessage() tells why)
	 */
	public static String getOauth2AccessToken(Oauth2Configuration configuration)
	{
		// Cleared first so a success leaves no message behind from an earlier failure.
		errorMessage = null;
		try
		{
			HttpURLConnection connection = CMBasicAuthRestGetClient.openConnection("POST", configuration.getAccessTokenUrl(),
					configuration.getConnectionTimeoutMs(), configuration.getMetaDataTimeoutMs());
			connection.setRequestProperty("Authorization", CMBasicAuthRestGetClient.basicAuthorization(
					configuration.getBasicAuthUsername().getValue(), configuration.getBasicAuthInPhrase().getValue()));
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");
			byte[] answer = CMBasicAuthRestGetClient.exchange(connection, "grant_type=client_credentials".getBytes(StandardCharsets.UTF_8));
			// A missing access_token gives null instead of an exception. A body that is not JSON
			// throws and is handled below.
			String accessToken = new JSONObject(new String(answer, StandardCharsets.UTF_8)).optString("access_token", null);
			if(accessToken == null)
				errorMessage = "Getting OAuth2 access token FAILED - the answer holds no access_token";
			return accessToken;
		}
		catch(Exception x)
		{
			// Every failure, including HTTP status and JSON errors, ends here. Nothing is thrown
			// to the caller.
			logger.error("Getting OAuth2 access token failed", x);
			errorMessage = "Getting OAuth2 access token FAILED - " + x.getMessage();
			return null;
		}
	}

	/**
	 * Why the last getOauth2AccessToken call gave no token; null after a success.
	 */
	public static String getErrorMessage()
	{
		return errorMessage;
	}
}
