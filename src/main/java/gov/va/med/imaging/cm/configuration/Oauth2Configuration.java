/*
 * Holds the OAuth2 token endpoint settings as a serializable bean that create fills through its
 * setters; the getters return the values unchanged. The username and the pass phrase are both kept
 * in the encrypted wrapper type, so neither is stored here as plain text. The two URLs and the two
 * timeouts are stored without checks, and a timeout that is never set reads as 0.
 */
package gov.va.med.imaging.cm.configuration;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.io.Serializable;

/**
 * OAuth2 section of the Cerner configuration: where and with which basic credentials the FHIR
 * access token is requested.
 */
public class Oauth2Configuration
implements Serializable
{
	/**
	 * Fixed at 1, so a stream still loads after fields are added; fields missing from it read as
	 * null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String accessTokenUrl;
	/**
	 * Stored and returned only; nothing in this class uses it together with accessTokenUrl.
	 */
	private String refreshTokenUrl;
	private EncryptedConfigurationPropertyAttributeString basicAuthUsername;
	private EncryptedConfigurationPropertyAttributeString basicAuthInPhrase;
	private int connectionTimeoutMs;
	private int metaDataTimeoutMs;

	public Oauth2Configuration()
	{
		super();
	}

	/**
	 * Builds the section from CMDataSourceProvider.main's arguments, in main's order.
	 */
	public static Oauth2Configuration create(
			String accessTokenUrl,
			String refreshTokenUrl,
			EncryptedConfigurationPropertyAttributeString basicAuthUsername,
			EncryptedConfigurationPropertyAttributeString basicAuthInPhrase,
			int connectionTimeoutMs,
			int metaDataTimeoutMs)
	{
		// Arguments follow the parameter order into the setters. The two wrapper-typed
		// credentials, and likewise the two int timeouts, still compile if they are swapped.
		Oauth2Configuration configuration = new Oauth2Configuration();
		configuration.setAccessTokenUrl(accessTokenUrl);
		configuration.setRefreshTokenUrl(refreshTokenUrl);
		configuration.setBasicAuthUsername(basicAuthUsername);
		configuration.setBasicAuthInPhrase(basicAuthInPhrase);
		configuration.setConnectionTimeoutMs(connectionTimeoutMs);
		configuration.setMetaDataTimeoutMs(metaDataTimeoutMs);
		return configuration;
	}

	public String getAccessTokenUrl()
	{
		return accessTokenUrl;
	}

	public void setAccessTokenUrl(String accessTokenUrl)
	{
		this.accessTokenUrl = accessTokenUrl;
	}

	public String getRefreshTokenUrl()
	{
		return refreshTokenUrl;
	}

	public void setRefreshTokenUrl(String refreshTokenUrl)
	{
		this.refreshTokenUrl = refreshTokenUrl;
	}

	public EncryptedConfigurationPropertyAttributeString getBasicAuthUsername()
	{
		return basicAuthUsername;
	}

	public void setBasicAuthUsername(EncryptedConfigurationPropertyAttributeString basicAuthUsername)
	{
		this.basicAuthUsername = basicAuthUsername;
	}

	public EncryptedConfigurationPropertyAttributeString getBasicAuthInPhrase()
	{
		return basicAuthInPhrase;
	}

	public void setBasicAuthInPhrase(EncryptedConfigurationPropertyAttributeString basicAuthInPhrase)
	{
		this.basicAuthInPhrase = basicAuthInPhrase;
	}

	public int getConnectionTimeoutMs()
	{
		return connectionTimeoutMs;
	}

	public void setConnectionTimeoutMs(int connectionTimeoutMs)
	{
		this.connectionTimeoutMs = connectionTimeoutMs;
	}

	public int getMetaDataTimeoutMs()
	{
		return metaDataTimeoutMs;
	}

	public void setMetaDataTimeoutMs(int metaDataTimeoutMs)
	{
		this.metaDataTimeoutMs = metaDataTimeoutMs;
	}
}
