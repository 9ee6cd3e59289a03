/*
 * Serializable JavaBean that holds the CAMM, MIL, certificate and document settings as plain
 * fields with no logic of its own. The static create method is the one-call path: it makes an
 * empty instance and passes each argument through the matching setter, so any check later added to
 * a setter also applies to create. Getters return the stored values unchanged. No method
 * validates, copies or synchronizes, so a caller that shares an instance across threads must
 * coordinate writes itself.
 */
package gov.va.med.imaging.cm.configuration;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.io.Serializable;

/**
 * CAMM and Millennium (MIL) section of the Cerner configuration: the Cerner site, the CAMM document
 * service, the MIL person alias service, the key and trust stores and the CAMM document settings.
 * Stored under the provider's name; the encrypted values are written encrypted.
 */
public class CMDataSourceConfiguration
implements Serializable
{
	/**
	 * Fixed at 1, so Java serialization treats a stream written before a field was added or
	 * removed as compatible. A field missing from such a stream is left at its default (null, 0 or
	 * false) when read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Site number and site abbreviation are both free text; nothing here checks that they agree
	 * with each other or are non-empty.
	 */
	private String cernerSiteNumber;
	private String cernerSiteAbbr;
	private String cammProtocol;
	private String cammUrlProtocol;
	private String cammServiceHost;
	/**
	 * Ports and timeouts are plain ints with no range check. An instance built by the no-arg
	 * constructor and never set holds 0 for each, and a negative value is stored exactly as given.
	 */
	private int cammServicePort;
	private int cammConnectionTimeoutMs;
	private int cammMetadataTimeoutMs;
	private String cammServicePath;
	private String cammServiceUser;
	/**
	 * Secret values are held as EncryptedConfigurationPropertyAttributeString references rather
	 * than Strings; the setter stores the instance it receives and the getter returns that same
	 * instance.
	 */
	private EncryptedConfigurationPropertyAttributeString cammServicePwd;
	private String milProtocol;
	private String milHttpProtocol;
	private String milServiceHost;
	private int milServicePort;
	private String milServicePath;
	private int milMetadataTimeoutMs;
	/**
	 * Both alias ids are ints, so an unset value reads back as 0 and cannot be told apart from a
	 * configured 0.
	 */
	private int aliasPoolId;
	private int aliasTypeId;
	private String certAlias;
	private String keystoreUrl;
	private EncryptedConfigurationPropertyAttributeString keystorePwd;
	private String truststoreUrl;
	private EncryptedConfigurationPropertyAttributeString truststorePwd;
	/**
	 * Defaults to false after the no-arg constructor, as does includeDocumentsOverride below.
	 */
	private boolean cammDebug;
	private String cammDisplay;
	private String cammDocumentTypeKey;
	private String cammNoteFormat;
	private String cammAction;
	private String cammStatus;
	private String cammCreateNoteUri;
	private String cammIngestImageUri;
	private String cammVersionUri;
	private String cammHealthUri;
	private String cammExpectedArtifactName;
	private String cammExpectedVersion;
	private String cdaStylesheet;
	private String cernerContentType;
	/**
	 * Kept as a String, like the two cluster node fields after it; this class gives it no boolean
	 * meaning.
	 */
	private String preferLocalCache;
	private String clusterCacheNode;
	private String clusterNodeUser;
	private EncryptedConfigurationPropertyAttributeString smbPhrase;
	private boolean includeDocumentsOverride;

	/**
	 * Leaves every reference field null, every int 0 and every boolean false. create relies on
	 * this starting state and then sets each field. A public no-arg constructor is also what
	 * JavaBeans-style instantiation needs.
	 */
	public CMDataSourceConfiguration()
	{
		super();
	}

	/**
	 * Builds the section from CMDataSourceProvider.main's arguments, in main's order.
	 * cammHttpProtocol is the URL protocol (getCammUrlProtocol()); clusterNodeInPhrase is the
	 * cluster node pass phrase (getSmbPhrase()).
	 */
	public static CMDataSourceConfiguration create(
			String cernerSiteNumber,
			String cernerSiteAbbr,
			String cammProtocol,
			String cammHttpProtocol,
			String cammServiceHost,
			int cammServicePort,
			int cammConnectionTimeoutMs,
			int cammMetadataTimeoutMs,
			String cammServicePath,
			String cammServiceUser,
			EncryptedConfigurationPropertyAttributeString cammServicePwd,
			String milProtocol,
			String milHttpProtocol,
			String milServiceHost,
			int milServicePort,
			String milServicePath,
			int milMetadataTimeoutMs,
			int aliasPoolId,
			int aliasTypeId,
			String certAlias,
			String keystoreUrl,
			EncryptedConfigurationPropertyAttributeString keystorePwd,
			String truststoreUrl,
			EncryptedConfigurationPropertyAttributeString truststorePwd,
			boolean cammDebug,
			String cammDisplay,
			String cammDocumentTypeKey,
			String cammNoteFormat,
			String cammAction,
			String cammStatus,
			String cammCreateNoteUri,
			String cammIngestImageUri,
			String cammVersionUri,
			String cammHealthUri,
			String cammExpectedArtifactName,
			String cammExpectedVersion,
			String cdaStylesheet,
			String cernerContentType,
			String preferLocalCache,
			String clusterCacheNode,
			String clusterNodeUser,
			EncryptedConfigurationPropertyAttributeString clusterNodeInPhrase,
			boolean includeDocumentsOverride)
	{
		// Argument position alone maps values to fields. Many neighbouring parameters share a
		// type: the two CAMM timeouts, the two alias ids, and long runs of Strings. Passing them
		// in the wrong order therefore compiles and stores each value in the wrong field.
		CMDataSourceConfiguration configuration = new CMDataSourceConfiguration();
		// Each call below sets exactly one field, one per parameter. Adding a field means adding a
		// parameter, a setter call here, and an argument at each call site of create.
		configuration.setCernerSiteNumber(cernerSiteNumber);
		configuration.setCernerSiteAbbr(cernerSiteAbbr);
		configuration.setCammProtocol(cammProtocol);
		configuration.setCammUrlProtocol(cammHttpProtocol);
		configuration.setCammServiceHost(cammServiceHost);
		configuration.setCammServicePort(cammServicePort);
		configuration.setCammConnectionTimeoutMs(cammConnectionTimeoutMs);
		configuration.setCammMetadataTimeoutMs(cammMetadataTimeoutMs);
		configuration.setCammServicePath(cammServicePath);
		configuration.setCammServiceUser(cammServiceUser);
		configuration.setCammServicePwd(cammServicePwd);
		configuration.setMilProtocol(milProtocol);
		configuration.setMilHttpProtocol(milHttpProtocol);
		configuration.setMilServiceHost(milServiceHost);
		configuration.setMilServicePort(milServicePort);
		configuration.setMilServicePath(milServicePath);
		configuration.setMilMetadataTimeoutMs(milMetadataTimeoutMs);
		configuration.setAliasPoolId(aliasPoolId);
		configuration.setAliasTypeId(aliasTypeId);
		configuration.setCertAlias(certAlias);
		configuration.setKeystoreUrl(keystoreUrl);
		configuration.setKeystorePwd(keystorePwd);
		configuration.setTruststoreUrl(truststoreUrl);
		configuration.setTruststorePwd(truststorePwd);
		configuration.setCammDebug(cammDebug);
		configuration.setCammDisplay(cammDisplay);
		configuration.setCammDocumentTypeKey(cammDocumentTypeKey);
		configuration.setCammNoteFormat(cammNoteFormat);
		configuration.setCammAction(cammAction);
		configuration.setCammStatus(cammStatus);
		configuration.setCammCreateNoteUri(cammCreateNoteUri);
		configuration.setCammIngestImageUri(cammIngestImageUri);
		configuration.setCammVersionUri(cammVersionUri);
		configuration.setCammHealthUri(cammHealthUri);
		configuration.setCammExpectedArtifactName(cammExpectedArtifactName);
		configuration.setCammExpectedVersion(cammExpectedVersion);
		configuration.setCdaStylesheet(cdaStylesheet);
		configuration.setCernerContentType(cernerContentType);
		configuration.setPreferLocalCache(preferLocalCache);
		configuration.setClusterCacheNode(clusterCacheNode);
		configuration.setClusterNodeUser(clusterNodeUser);
		configuration.setSmbPhrase(clusterNodeInPhrase);
		configuration.setIncludeDocumentsOverride(includeDocumentsOverride);
		// The returned object is new and held only by the caller. The encrypted values inside it
		// are the same instances that were passed in, not copies.
		return configuration;
	}

	/**
	 * Getters and setters follow JavaBeans naming, so each property name comes from the method
	 * name. For example, getCammUrlProtocol and setCammUrlProtocol define the property
	 * cammUrlProtocol, and renaming either method changes or splits that property.
	 */
	public String getCernerSiteNumber()
	{
		return cernerSiteNumber;
	}

	public void setCernerSiteNumber(String cernerSiteNumber)
	{
		this.cernerSiteNumber = cernerSiteNumber;
	}

	public String getCernerSiteAbbr()
	{
		return cernerSiteAbbr;
	}

	public void setCernerSiteAbbr(String cernerSiteAbbr)
	{
		this.cernerSiteAbbr = cernerSiteAbbr;
	}

	public String getCammProtocol()
	{
		return cammProtocol;
	}

	public void setCammProtocol(String cammProtocol)
	{
		this.cammProtocol = cammProtocol;
	}

	public String getCammUrlProtocol()
	{
		return cammUrlProtocol;
	}

	public void setCammUrlProtocol(String cammUrlProtocol)
	{
		this.cammUrlProtocol = cammUrlProtocol;
	}

	public String getCammServiceHost()
	{
		return cammServiceHost;
	}

	public void setCammServiceHost(String cammServiceHost)
	{
		this.cammServiceHost = cammServiceHost;
	}

	public int getCammServicePort()
	{
		return cammServicePort;
	}

	public void setCammServicePort(int cammServicePort)
	{
		this.cammServicePort = cammServicePort;
	}

	public int getCammConnectionTimeoutMs()
	{
		return cammConnectionTimeoutMs;
	}

	public void setCammConnectionTimeoutMs(int cammConnectionTimeoutMs)
	{
		this.cammConnectionTimeoutMs = cammConnectionTimeoutMs;
	}

	public int getCammMetadataTimeoutMs()
	{
		return cammMetadataTimeoutMs;
	}

	public void setCammMetadataTimeoutMs(int cammMetadataTimeoutMs)
	{
		this.cammMetadataTimeoutMs = cammMetadataTimeoutMs;
	}

	public String getCammServicePath()
	{
		return cammServicePath;
	}

	public void setCammServicePath(String cammServicePath)
	{
		this.cammServicePath = cammServicePath;
	}

	public String getCammServiceUser()
	{
		return cammServiceUser;
	}

	public void setCammServiceUser(String cammServiceUser)
	{
		this.cammServiceUser = cammServiceUser;
	}

	/**
	 * Returns the stored object itself, so the caller and this configuration then hold the same
	 * instance.
	 */
	public EncryptedConfigurationPropertyAttributeString getCammServicePwd()
	{
		return cammServicePwd;
	}

	/**
	 * null is accepted and stored; nothing here rejects a missing value.
	 */
	public void setCammServicePwd(EncryptedConfigurationPropertyAttributeString cammServicePwd)
	{
		this.cammServicePwd = cammServicePwd;
	}

	public String getMilProtocol()
	{
		return milProtocol;
	}

	public void setMilProtocol(String milProtocol)
	{
		this.milProtocol = milProtocol;
	}

	public String getMilHttpProtocol()
	{
		return milHttpProtocol;
	}

	public void setMilHttpProtocol(String milHttpProtocol)
	{
		this.milHttpProtocol = milHttpProtocol;
	}

	public String getMilServiceHost()
	{
		return milServiceHost;
	}

	public void setMilServiceHost(String milServiceHost)
	{
		this.milServiceHost = milServiceHost;
	}

	public int getMilServicePort()
	{
		return milServicePort;
	}

	public void setMilServicePort(int milServicePort)
	{
		this.milServicePort = milServicePort;
	}

	public String getMilServicePath()
	{
		return milServicePath;
	}

	public void setMilServicePath(String milServicePath)
	{
		this.milServicePath = milServicePath;
	}

	public int getMilMetadataTimeoutMs()
	{
		return milMetadataTimeoutMs;
	}

	public void setMilMetadataTimeoutMs(int milMetadataTimeoutMs)
	{
		this.milMetadataTimeoutMs = milMetadataTimeoutMs;
	}

	public int getAliasPoolId()
	{
		return aliasPoolId;
	}

	public void setAliasPoolId(int aliasPoolId)
	{
		this.aliasPoolId = aliasPoolId;
	}

	public int getAliasTypeId()
	{
		return aliasTypeId;
	}

	public void setAliasTypeId(int aliasTypeId)
	{
		this.aliasTypeId = aliasTypeId;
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

	/**
	 * Boolean properties use the is prefix, which JavaBeans accepts only for primitive boolean
	 * getters. Changing the field to Boolean would need a get prefix for introspection to see the
	 * property.
	 */
	public boolean isCammDebug()
	{
		return cammDebug;
	}

	public void setCammDebug(boolean cammDebug)
	{
		this.cammDebug = cammDebug;
	}

	public String getCammDisplay()
	{
		return cammDisplay;
	}

	public void setCammDisplay(String cammDisplay)
	{
		this.cammDisplay = cammDisplay;
	}

	public String getCammDocumentTypeKey()
	{
		return cammDocumentTypeKey;
	}

	public void setCammDocumentTypeKey(String cammDocumentTypeKey)
	{
		this.cammDocumentTypeKey = cammDocumentTypeKey;
	}

	public String getCammNoteFormat()
	{
		return cammNoteFormat;
	}

	public void setCammNoteFormat(String cammNoteFormat)
	{
		this.cammNoteFormat = cammNoteFormat;
	}

	public String getCammAction()
	{
		return cammAction;
	}

	public void setCammAction(String cammAction)
	{
		this.cammAction = cammAction;
	}

	public String getCammStatus()
	{
		return cammStatus;
	}

	public void setCammStatus(String cammStatus)
	{
		this.cammStatus = cammStatus;
	}

	public String getCammCreateNoteUri()
	{
		return cammCreateNoteUri;
	}

	public void setCammCreateNoteUri(String cammCreateNoteUri)
	{
		this.cammCreateNoteUri = cammCreateNoteUri;
	}

	public String getCammIngestImageUri()
	{
		return cammIngestImageUri;
	}

	public void setCammIngestImageUri(String cammIngestImageUri)
	{
		this.cammIngestImageUri = cammIngestImageUri;
	}

	public String getCammVersionUri()
	{
		return cammVersionUri;
	}

	public void setCammVersionUri(String cammVersionUri)
	{
		this.cammVersionUri = cammVersionUri;
	}

	public String getCammHealthUri()
	{
		return cammHealthUri;
	}

	public void setCammHealthUri(String cammHealthUri)
	{
		this.cammHealthUri = cammHealthUri;
	}

	public String getCammExpectedArtifactName()
	{
		return cammExpectedArtifactName;
	}

	public void setCammExpectedArtifactName(String cammExpectedArtifactName)
	{
		this.cammExpectedArtifactName = cammExpectedArtifactName;
	}

	public String getCammExpectedVersion()
	{
		return cammExpectedVersion;
	}

	public void setCammExpectedVersion(String cammExpectedVersion)
	{
		this.cammExpectedVersion = cammExpectedVersion;
	}

	public String getCdaStylesheet()
	{
		return cdaStylesheet;
	}

	public void setCdaStylesheet(String cdaStylesheet)
	{
		this.cdaStylesheet = cdaStylesheet;
	}

	public String getCernerContentType()
	{
		return cernerContentType;
	}

	public void setCernerContentType(String cernerContentType)
	{
		this.cernerContentType = cernerContentType;
	}

	/**
	 * Returns the text exactly as set, possibly null; any interpretation is left to the caller.
	 */
	public String getPreferLocalCache()
	{
		return preferLocalCache;
	}

	public void setPreferLocalCache(String preferLocalCache)
	{
		this.preferLocalCache = preferLocalCache;
	}

	public String getClusterCacheNode()
	{
		return clusterCacheNode;
	}

	public void setClusterCacheNode(String clusterCacheNode)
	{
		this.clusterCacheNode = clusterCacheNode;
	}

	public String getClusterNodeUser()
	{
		return clusterNodeUser;
	}

	public void setClusterNodeUser(String clusterNodeUser)
	{
		this.clusterNodeUser = clusterNodeUser;
	}

	/**
	 * This pair gives the property the name smbPhrase, which is the name bean introspection sees,
	 * whatever create calls its parameter.
	 */
	public EncryptedConfigurationPropertyAttributeString getSmbPhrase()
	{
		return smbPhrase;
	}

	public void setSmbPhrase(EncryptedConfigurationPropertyAttributeString smbPhrase)
	{
		this.smbPhrase = smbPhrase;
	}

	/**
	 * Reads false unless create or the setter set it; there is no separate unset state for this
	 * flag.
	 */
	public boolean isIncludeDocumentsOverride()
	{
		return includeDocumentsOverride;
	}

	public void setIncludeDocumentsOverride(boolean includeDocumentsOverride)
	{
		this.includeDocumentsOverride = includeDocumentsOverride;
	}
}
