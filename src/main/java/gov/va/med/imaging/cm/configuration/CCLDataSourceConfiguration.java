/*
 * Holds the CCL connection settings of the Cerner configuration: two protocol values, host, port,
 * two time-outs in milliseconds, the DICOM and non-DICOM query paths, encrypted credentials, a
 * certificate alias, and key and trust store locations with encrypted passwords. create fills
 * every field except debug from fifteen arguments. The rest of the members are plain bean getters
 * and setters, so the object can also be filled field by field. It implements Serializable with a
 * fixed serialVersionUID.
 */
package gov.va.med.imaging.cm.configuration;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.io.Serializable;

/**
 * CCL section of the Cerner configuration: the CCL service with its DICOM and non-DICOM query
 * paths, its credentials and the key and trust stores. Debug logging is off unless set in the file.
 */
public class CCLDataSourceConfiguration
implements Serializable
{
	/**
	 * Java checks this number on deserialization; a stream written with a different value fails
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * cclProtocol and cclUrlProtocol are distinct settings, each set and read on its own.
	 */
	private String cclProtocol;
	private String cclUrlProtocol;
	private String cclServiceHost;
	/**
	 * The int fields default to 0 when never set, so a missing port or time-out reads as 0, not as
	 * null.
	 */
	private int cclServicePort;
	private int cclConnectionTimeoutMs;
	private int cclMetadataTimeoutMs;
	private String cclServicePath;
	private String nonDicomCclServicePath;
	/**
	 * Credentials and store passwords are kept as the encrypted attribute type; serializing this
	 * object also needs that type to be Serializable, else NotSerializableException is thrown.
	 */
	private EncryptedConfigurationPropertyAttributeString cclServiceUser;
	private EncryptedConfigurationPropertyAttributeString cclServicePwd;
	private String certAlias;
	/**
	 * The key store and trust store locations are kept as strings; nothing here opens or checks
	 * them.
	 */
	private String keystoreUrl;
	private EncryptedConfigurationPropertyAttributeString keystorePwd;
	private String truststoreUrl;
	private EncryptedConfigurationPropertyAttributeString truststorePwd;
	/**
	 * Not among create's arguments, so it stays false in created objects until setDebug is called.
	 */
	private boolean debug;

	public CCLDataSourceConfiguration()
	{
		super();
	}

	/**
	 * Builds the section from CMDataSourceProvider.main's arguments, in main's order.
	 */
	public static CCLDataSourceConfiguration create(
			String cclProtocol,
			String cclUrlProtocol,
			String cclServiceHost,
			int cclServicePort,
			int cclConnectionTimeoutMs,
			int cclMetadataTimeoutMs,
			String cclServicePath,
			String nonDicomCclServicePath,
			EncryptedConfigurationPropertyAttributeString cclServiceUser,
			EncryptedConfigurationPropertyAttributeString cclServicePwd,
			String certAlias,
			String keystoreUrl,
			EncryptedConfigurationPropertyAttributeString keystorePwd,
			String truststoreUrl,
			EncryptedConfigurationPropertyAttributeString truststorePwd)
	{
		// Each argument goes unchanged to its setter; null strings or credentials are stored as
		// null without any check.
		CCLDataSourceConfiguration configuration = new CCLDataSourceConfiguration();
		configuration.setCclProtocol(cclProtocol);
		configuration.setCclUrlProtocol(cclUrlProtocol);
		configuration.setCclServiceHost(cclServiceHost);
		configuration.setCclServicePort(cclServicePort);
		configuration.setCclConnectionTimeoutMs(cclConnectionTimeoutMs);
		configuration.setCclMetadataTimeoutMs(cclMetadataTimeoutMs);
		configuration.setCclServicePath(cclServicePath);
		configuration.setNonDicomCclServicePath(nonDicomCclServicePath);
		configuration.setCclServiceUser(cclServiceUser);
		configuration.setCclServicePwd(cclServicePwd);
		configuration.setCertAlias(certAlias);
		configuration.setKeystoreUrl(keystoreUrl);
		configuration.setKeystorePwd(keystorePwd);
		configuration.setTruststoreUrl(truststoreUrl);
		configuration.setTruststorePwd(truststorePwd);
		// A new object is returned on every call; nothing is cached.
		return configuration;
	}

	public String getCclProtocol()
	{
		return cclProtocol;
	}

	public void setCclProtocol(String cclProtocol)
	{
		this.cclProtocol = cclProtocol;
	}

	public String getCclUrlProtocol()
	{
		return cclUrlProtocol;
	}

	public void setCclUrlProtocol(String cclUrlProtocol)
	{
		this.cclUrlProtocol = cclUrlProtocol;
	}

	public String getCclServiceHost()
	{
		return cclServiceHost;
	}

	public void setCclServiceHost(String cclServiceHost)
	{
		this.cclServiceHost = cclServiceHost;
	}

	public int getCclServicePort()
	{
		return cclServicePort;
	}

	public void setCclServicePort(int cclServicePort)
	{
		this.cclServicePort = cclServicePort;
	}

	public int getCclConnectionTimeoutMs()
	{
		return cclConnectionTimeoutMs;
	}

	public void setCclConnectionTimeoutMs(int cclConnectionTimeoutMs)
	{
		this.cclConnectionTimeoutMs = cclConnectionTimeoutMs;
	}

	public int getCclMetadataTimeoutMs()
	{
		return cclMetadataTimeoutMs;
	}

	public void setCclMetadataTimeoutMs(int cclMetadataTimeoutMs)
	{
		this.cclMetadataTimeoutMs = cclMetadataTimeoutMs;
	}

	public String getCclServicePath()
	{
		return cclServicePath;
	}

	public void setCclServicePath(String cclServicePath)
	{
		this.cclServicePath = cclServicePath;
	}

	public String getNonDicomCclServicePath()
	{
		return nonDicomCclServicePath;
	}

	public void setNonDicomCclServicePath(String nonDicomCclServicePath)
	{
		this.nonDicomCclServicePath = nonDicomCclServicePath;
	}

	/**
	 * Returns the stored encrypted attribute object itself, so callers read the plain value
	 * through it.
	 */
	public EncryptedConfigurationPropertyAttributeString getCclServiceUser()
	{
		return cclServiceUser;
	}

	public void setCclServiceUser(EncryptedConfigurationPropertyAttributeString cclServiceUser)
	{
		this.cclServiceUser = cclServiceUser;
	}

	public EncryptedConfigurationPropertyAttributeString getCclServicePwd()
	{
		return cclServicePwd;
	}

	public void setCclServicePwd(EncryptedConfigurationPropertyAttributeString cclServicePwd)
	{
		this.cclServicePwd = cclServicePwd;
	}

	public String getCertAlias()
	{
		return certAlias;
	}

	public void setCertAlias(String certAlias)
	{
		this.certAlias = certAlias;
	}

	public String getKeystoreUrl()
	{
		return keystoreUrl;
	}

	public void setKeystoreUrl(String keystoreUrl)
	{
		this.keystoreUrl = keystoreUrl;
	}

	public EncryptedConfigurationPropertyAttributeString getKeystorePwd()
	{
		return keystorePwd;
	}

	public void setKeystorePwd(EncryptedConfigurationPropertyAttributeString keystorePwd)
	{
		this.keystorePwd = keystorePwd;
	}

	public String getTruststoreUrl()
	{
		return truststoreUrl;
	}

	public void setTruststoreUrl(String truststoreUrl)
	{
		this.truststoreUrl = truststoreUrl;
	}

	public EncryptedConfigurationPropertyAttributeString getTruststorePwd()
	{
		return truststorePwd;
	}

	public void setTruststorePwd(EncryptedConfigurationPropertyAttributeString truststorePwd)
	{
		this.truststorePwd = truststorePwd;
	}

	public boolean isDebug()
	{
		return debug;
	}

	/**
	 * The only way to turn debug on, since create does not take it.
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
}
