/*
 * Holds the OAuth 1.0 signing settings as a serializable bean that create fills through its
 * setters, with getters for the persisted values. It also has five transient fields that can only
 * be set, never read back through this class. Because they are transient, a copy read back from a
 * serialized stream has them null until each setter is called again.
 */
package gov.va.med.imaging.cm.configuration;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.io.Serializable;

/**
 * OAuth 1.0 section of the Cerner configuration, used to sign the MIL person alias requests.
 */
public class OauthConfiguration
implements Serializable
{
	/**
	 * Fixed at 1, so a stream still loads after persisted fields are added; fields missing from it
	 * read as null or 0. The transient fields are never part of the stream.
	 */
	private static final long serialVersionUID = 1L;

	private String oauthVersion;
	private String oauthSignatureMethod;
	private String oauthConsumerKey;
	/**
	 * The consumer key and secret are stored as given, without any check for null or empty values.
	 */
	private String oauthConsumerSecret;
	private String oauthRequestUrl;
	private String oauthAuthorizeUrl;
	private String oauthAccessUrl;
	private String oauthDomain;
	private String oauthUser;
	/**
	 * Kept in the encrypted wrapper type, and the getter returns the same object by reference.
	 */
	private EncryptedConfigurationPropertyAttributeString oauthPwd;
	/**
	 * create receives these values as connectionTimeoutMs and readTimeoutMs, so the parameter
	 * names differ from the field names. Both fields read as 0 when never set.
	 */
	private int oauthConnectionTimeoutMs;
	private int oauthReadTimeoutMs;

	// Copied from the CAMM section after loading, with the pass phrases decrypted; transient and
	// without getters, so they are never written to the file.
	private transient String certAlias;
	private transient String keystoreFilename;
	private transient String keystoreInphrase;
	private transient String truststoreFilename;
	private transient String truststoreInphrase;

	public OauthConfiguration()
	{
		super();
	}

	/**
	 * Builds the section from CMDataSourceProvider.main's arguments, in main's order.
	 */
	public static OauthConfiguration create(
			String oauthVersion,
			String oauthSignatureMethod,
			String oauthConsumerKey,
			String oauthConsumerSecret,
			String oauthRequestUrl,
			String oauthAuthorizeUrl,
			String oauthAccessUrl,
			String oauthDomain,
			String oauthUser,
			EncryptedConfigurationPropertyAttributeString oauthPwd,
			int connectionTimeoutMs,
			int readTimeoutMs)
	{
		// Twelve arguments map one-to-one onto setters in declaration order. The run of nine
		// String parameters means a swap between any two of them still compiles and goes
		// unnoticed.
		OauthConfiguration configuration = new OauthConfiguration();
		configuration.setOauthVersion(oauthVersion);
		configuration.setOauthSignatureMethod(oauthSignatureMethod);
		configuration.setOauthConsumerKey(oauthConsumerKey);
		configuration.setOauthConsumerSecret(oauthConsumerSecret);
		configuration.setOauthRequestUrl(oauthRequestUrl);
		configuration.setOauthAuthorizeUrl(oauthAuthorizeUrl);
		configuration.setOauthAccessUrl(oauthAccessUrl);
		configuration.setOauthDomain(oauthDomain);
		configuration.setOauthUser(oauthUser);
		configuration.setOauthPwd(oauthPwd);
		configuration.setOauthConnectionTimeoutMs(connectionTimeoutMs);
		configuration.setOauthReadTimeoutMs(readTimeoutMs);
		return configuration;
	}

	public String getOauthVersion()
	{
		return oauthVersion;
	}

	public void setOauthVersion(String oauthVersion)
	{
		this.oauthVersion = oauthVersion;
	}

	public String getOauthSignatureMethod()
	{
		return oauthSignatureMethod;
	}

	public void setOauthSignatureMethod(String oauthSignatureMethod)
	{
		this.oauthSignatureMethod = oauthSignatureMethod;
	}

	public String getOauthConsumerKey()
	{
		return oauthConsumerKey;
	}

	public void setOauthConsumerKey(String oauthConsumerKey)
	{
		this.oauthConsumerKey = oauthConsumerKey;
	}

	public String getOauthConsumerSecret()
	{
		return oauthConsumerSecret;
	}

	public void setOauthConsumerSecret(String oauthConsumerSecret)
	{
		this.oauthConsumerSecret = oauthConsumerSecret;
	}

	public String getOauthRequestUrl()
	{
		return oauthRequestUrl;
	}

	public void setOauthRequestUrl(String oauthRequestUrl)
	{
		this.oauthRequestUrl = oauthRequestUrl;
	}

	public String getOauthAuthorizeUrl()
	{
		return oauthAuthorizeUrl;
	}

	public void setOauthAuthorizeUrl(String oauthAuthorizeUrl)
	{
		this.oauthAuthorizeUrl = oauthAuthorizeUrl;
	}

	public String getOauthAccessUrl()
	{
		return oauthAccessUrl;
	}

	public void setOauthAccessUrl(String oauthAccessUrl)
	{
		this.oauthAccessUrl = oauthAccessUrl;
	}

	public String getOauthDomain()
	{
		return oauthDomain;
	}

	public void setOauthDomain(String oauthDomain)
	{
		this.oauthDomain = oauthDomain;
	}

	public String getOauthUser()
	{
		return oauthUser;
	}

	public void setOauthUser(String oauthUser)
	{
		this.oauthUser = oauthUser;
	}

	public EncryptedConfigurationPropertyAttributeString getOauthPwd()
	{
		return oauthPwd;
	}

	public void setOauthPwd(EncryptedConfigurationPropertyAttributeString oauthPwd)
	{
		this.oauthPwd = oauthPwd;
	}

	public int getOauthConnectionTimeoutMs()
	{
		return oauthConnectionTimeoutMs;
	}

	public void setOauthConnectionTimeoutMs(int oauthConnectionTimeoutMs)
	{
		this.oauthConnectionTimeoutMs = oauthConnectionTimeoutMs;
	}

	public int getOauthReadTimeoutMs()
	{
		return oauthReadTimeoutMs;
	}

	public void setOauthReadTimeoutMs(int oauthReadTimeoutMs)
	{
		this.oauthReadTimeoutMs = oauthReadTimeoutMs;
	}

	/**
	 * Each of these five setters writes a transient field, so the value lives only in this
	 * in-memory object and is gone after a serialize and read-back cycle.
	 */
	public void setCertAlias(String certAlias)
	{
		this.certAlias = certAlias;
	}

	public void setKeystoreFilename(String keystoreFilename)
	{
		this.keystoreFilename = keystoreFilename;
	}

	/**
	 * Takes a plain String rather than the encrypted wrapper used for oauthPwd, so the caller must
	 * pass text that is already usable.
	 */
	public void setKeystoreInphrase(String keystoreInphrase)
	{
		this.keystoreInphrase = keystoreInphrase;
	}

	public void setTruststoreFilename(String truststoreFilename)
	{
		this.truststoreFilename = truststoreFilename;
	}

	public void setTruststoreInphrase(String truststoreInphrase)
	{
		this.truststoreInphrase = truststoreInphrase;
	}
}
