/*
 * Serializable JavaBean that holds the Cerner imaging web service settings as plain fields with no
 * logic. create builds an empty instance and routes each positional argument through its setter,
 * and the getters hand back exactly what was stored. Unlike the CAMM section, the service user is
 * held as an encrypted-string object alongside the phrases. The five load flags are independent
 * booleans that this class neither combines nor checks.
 */
package gov.va.med.imaging.cm.configuration;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.io.Serializable;

/**
 * Cerner imaging web services section of the Cerner configuration: the service with its version,
 * health, study attributes, DICOM object and thumbnail paths, its credentials, the key and trust
 * stores, the device id and which parts of a study the study attributes request loads.
 */
public class CMWebServicesDataSourceConfiguration
implements Serializable
{
	/**
	 * Fixed at 1, so streams written before a field was added or removed still deserialize, with
	 * any missing field left at its default.
	 */
	private static final long serialVersionUID = 1L;

	private String cernerSiteAbbr;
	private String cernerSiteNumber;
	/**
	 * cernerProtocol and cernerUrlProtocol are separate Strings; nothing here derives one from the
	 * other or from the port.
	 */
	private String cernerProtocol;
	private String cernerUrlProtocol;
	private String cernerServiceHost;
	private int cernerServicePort;
	/**
	 * Both timeouts are ints stored as given. An unset instance reads 0 for each, and no range is
	 * enforced.
	 */
	private int cernerConnectionTimeoutMs;
	private int cernerTimeoutMs;
	/**
	 * The user name, as well as the phrase, is an encrypted-string object, so getCernerServiceUser
	 * returns that object rather than a plain String.
	 */
	private EncryptedConfigurationPropertyAttributeString cernerServiceUser;
	private EncryptedConfigurationPropertyAttributeString cernerServicePhrase;
	private String certAlias;
	/**
	 * Both store URLs come before both phrases, matching create's parameter order rather than
	 * pairing each URL with its phrase.
	 */
	private String keystoreUrl;
	private String truststoreUrl;
	private EncryptedConfigurationPropertyAttributeString keystorePhrase;
	private EncryptedConfigurationPropertyAttributeString truststorePhrase;
	/**
	 * The service path and the version, health, study attributes, DICOM object and thumbnail paths
	 * are separate Strings. This class does not join them to the host or to each other.
	 */
	private String cernerServicePath;
	private String cernerVersionPath;
	private String cernerHealthPath;
	private String cernerStudyAttributesPath;
	private String cernerDicomObjectPath;
	private String cernerThumbnailPath;
	private String cernerExpectedVersion;
	private String cernerExpectedArtifactName;
	private boolean debug;
	private String cernerDeviceId;
	/**
	 * The load flags default to false. Each is stored independently, so any combination is
	 * accepted, including all false.
	 */
	private boolean loadEquipment;
	private boolean loadInstance;
	private boolean loadSeriesBase;
	private boolean loadSeriesSummary;
	private boolean loadStudySummary;

	public CMWebServicesDataSourceConfiguration()
	{
		super();
	}

	/**
	 * Builds the section from CMDataSourceProvider.main's arguments, in main's order (site
	 * abbreviation first; key and trust store URLs before their pass phrases, which are read back as
	 * getKeystorePhrase() and getTruststorePhrase()).
	 */
	public static CMWebServicesDataSourceConfiguration create(
			String cernerSiteAbbr,
			String cernerSiteNumber,
			String cernerProtocol,
			String cernerUrlProtocol,
			String cernerServiceHost,
			int cernerServicePort,
			int cernerConnectionTimeoutMs,
			int cernerTimeoutMs,
			EncryptedConfigurationPropertyAttributeString cernerServiceUser,
			EncryptedConfigurationPropertyAttributeString cernerServicePhrase,
			String certAlias,
			String keystoreUrl,
			String truststoreUrl,
			EncryptedConfigurationPropertyAttributeString keystorePwd,
			EncryptedConfigurationPropertyAttributeString truststorePwd,
			String cernerServicePath,
			String cernerVersionPath,
			String cernerHealthPath,
			String cernerStudyAttributesPath,
			String cernerDicomObjectPath,
			String cernerThumbnailPath,
			String cernerExpectedVersion,
			String cernerExpectedArtifactName,
			boolean debug,
			String cernerDeviceId,
			boolean loadEquipment,
			boolean loadInstance,
			boolean loadSeriesBase,
			boolean loadSeriesSummary,
			boolean loadStudySummary)
	{
		// Arguments are positional. Here the site abbreviation comes before the site number, the
		// reverse of CMDataSourceConfiguration.create, so swapping those two adjacent Strings at a
		// call site compiles and stores each value in the other's field.
		CMWebServicesDataSourceConfiguration configuration = new CMWebServicesDataSourceConfiguration();
		configuration.setCernerSiteAbbr(cernerSiteAbbr);
		configuration.setCernerSiteNumber(cernerSiteNumber);
		configuration.setCernerProtocol(cernerProtocol);
		configuration.setCernerUrlProtocol(cernerUrlProtocol);
		configuration.setCernerServiceHost(cernerServiceHost);
		configuration.setCernerServicePort(cernerServicePort);
		configuration.setCernerConnectionTimeoutMs(cernerConnectionTimeoutMs);
		configuration.setCernerTimeoutMs(cernerTimeoutMs);
		configuration.setCernerServiceUser(cernerServiceUser);
		configuration.setCernerServicePhrase(cernerServicePhrase);
		configuration.setCertAlias(certAlias);
		configuration.setKeystoreUrl(keystoreUrl);
		configuration.setTruststoreUrl(truststoreUrl);
		configuration.setKeystorePhrase(keystorePwd);
		configuration.setTruststorePhrase(truststorePwd);
		configuration.setCernerServicePath(cernerServicePath);
		configuration.setCernerVersionPath(cernerVersionPath);
		configuration.setCernerHealthPath(cernerHealthPath);
		configuration.setCernerStudyAttributesPath(cernerStudyAttributesPath);
		configuration.setCernerDicomObjectPath(cernerDicomObjectPath);
		configuration.setCernerThumbnailPath(cernerThumbnailPath);
		configuration.setCernerExpectedVersion(cernerExpectedVersion);
		configuration.setCernerExpectedArtifactName(cernerExpectedArtifactName);
		configuration.setDebug(debug);
		configuration.setCernerDeviceId(cernerDeviceId);
		// The five load flags arrive in a fixed order: equipment, instance, series base, series
		// summary, study summary. Because all are booleans, a misordered call compiles and
		// silently sets the wrong flags.
		configuration.setLoadEquipment(loadEquipment);
		configuration.setLoadInstance(loadInstance);
		configuration.setLoadSeriesBase(loadSeriesBase);
		configuration.setLoadSeriesSummary(loadSeriesSummary);
		configuration.setLoadStudySummary(loadStudySummary);
		// The caller gets a new instance, but the encrypted values in it are the same objects that
		// were passed in, not copies.
		return configuration;
	}

	/**
	 * Property names follow JavaBeans naming from these getters and setters. For example, this
	 * pair defines cernerSiteAbbr, and renaming either method changes or splits the property.
	 */
	public String getCernerSiteAbbr()
	{
		return cernerSiteAbbr;
	}

	public void setCernerSiteAbbr(String cernerSiteAbbr)
	{
		this.cernerSiteAbbr = cernerSiteAbbr;
	}

	public String getCernerSiteNumber()
	{
		return cernerSiteNumber;
	}

	public void setCernerSiteNumber(String cernerSiteNumber)
	{
		this.cernerSiteNumber = cernerSiteNumber;
	}

	public String getCernerProtocol()
	{
		return cernerProtocol;
	}

	public void setCernerProtocol(String cernerProtocol)
	{
		this.cernerProtocol = cernerProtocol;
	}

	public String getCernerUrlProtocol()
	{
		return cernerUrlProtocol;
	}

	public void setCernerUrlProtocol(String cernerUrlProtocol)
	{
		this.cernerUrlProtocol = cernerUrlProtocol;
	}

	public String getCernerServiceHost()
	{
		return cernerServiceHost;
	}

	public void setCernerServiceHost(String cernerServiceHost)
	{
		this.cernerServiceHost = cernerServiceHost;
	}

	public int getCernerServicePort()
	{
		return cernerServicePort;
	}

	public void setCernerServicePort(int cernerServicePort)
	{
		this.cernerServicePort = cernerServicePort;
	}

	public int getCernerConnectionTimeoutMs()
	{
		return cernerConnectionTimeoutMs;
	}

	public void setCernerConnectionTimeoutMs(int cernerConnectionTimeoutMs)
	{
		this.cernerConnectionTimeoutMs = cernerConnectionTimeoutMs;
	}

	public int getCernerTimeoutMs()
	{
		return cernerTimeoutMs;
	}

	public void setCernerTimeoutMs(int cernerTimeoutMs)
	{
		this.cernerTimeoutMs = cernerTimeoutMs;
	}

	/**
	 * Returns the encrypted-string object as stored, not a decoded value, and shares that instance
	 * with the caller.
	 */
	public EncryptedConfigurationPropertyAttributeString getCernerServiceUser()
	{
		return cernerServiceUser;
	}

	public void setCernerServiceUser(EncryptedConfigurationPropertyAttributeString cernerServiceUser)
	{
		this.cernerServiceUser = cernerServiceUser;
	}

	public EncryptedConfigurationPropertyAttributeString getCernerServicePhrase()
	{
		return cernerServicePhrase;
	}

	public void setCernerServicePhrase(EncryptedConfigurationPropertyAttributeString cernerServicePhrase)
	{
		this.cernerServicePhrase = cernerServicePhrase;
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

	public String getTruststoreUrl()
	{
		return truststoreUrl;
	}

	public void setTruststoreUrl(String truststoreUrl)
	{
		this.truststoreUrl = truststoreUrl;
	}

	/**
	 * The bean property here is keystorePhrase, named by this getter and its setter, even though
	 * create's parameter is keystorePwd; the same holds for truststorePhrase.
	 */
	public EncryptedConfigurationPropertyAttributeString getKeystorePhrase()
	{
		return keystorePhrase;
	}

	public void setKeystorePhrase(EncryptedConfigurationPropertyAttributeString keystorePhrase)
	{
		this.keystorePhrase = keystorePhrase;
	}

	public EncryptedConfigurationPropertyAttributeString getTruststorePhrase()
	{
		return truststorePhrase;
	}

	public void setTruststorePhrase(EncryptedConfigurationPropertyAttributeString truststorePhrase)
	{
		this.truststorePhrase = truststorePhrase;
	}

	public String getCernerServicePath()
	{
		return cernerServicePath;
	}

	public void setCernerServicePath(String cernerServicePath)
	{
		this.cernerServicePath = cernerServicePath;
	}

	public String getCernerVersionPath()
	{
		return cernerVersionPath;
	}

	public void setCernerVersionPath(String cernerVersionPath)
	{
		this.cernerVersionPath = cernerVersionPath;
	}

	public String getCernerHealthPath()
	{
		return cernerHealthPath;
	}

	public void setCernerHealthPath(String cernerHealthPath)
	{
		this.cernerHealthPath = cernerHealthPath;
	}

	public String getCernerStudyAttributesPath()
	{
		return cernerStudyAttributesPath;
	}

	public void setCernerStudyAttributesPath(String cernerStudyAttributesPath)
	{
		this.cernerStudyAttributesPath = cernerStudyAttributesPath;
	}

	public String getCernerDicomObjectPath()
	{
		return cernerDicomObjectPath;
	}

	public void setCernerDicomObjectPath(String cernerDicomObjectPath)
	{
		this.cernerDicomObjectPath = cernerDicomObjectPath;
	}

	public String getCernerThumbnailPath()
	{
		return cernerThumbnailPath;
	}

	public void setCernerThumbnailPath(String cernerThumbnailPath)
	{
		this.cernerThumbnailPath = cernerThumbnailPath;
	}

	public String getCernerExpectedVersion()
	{
		return cernerExpectedVersion;
	}

	public void setCernerExpectedVersion(String cernerExpectedVersion)
	{
		this.cernerExpectedVersion = cernerExpectedVersion;
	}

	public String getCernerExpectedArtifactName()
	{
		return cernerExpectedArtifactName;
	}

	public void setCernerExpectedArtifactName(String cernerExpectedArtifactName)
	{
		this.cernerExpectedArtifactName = cernerExpectedArtifactName;
	}

	/**
	 * The property name is plain debug here, unlike cammDebug in the CAMM section; both are
	 * primitive booleans read through an is getter.
	 */
	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * Stored as given, possibly null; no format is checked.
	 */
	public String getCernerDeviceId()
	{
		return cernerDeviceId;
	}

	public void setCernerDeviceId(String cernerDeviceId)
	{
		this.cernerDeviceId = cernerDeviceId;
	}

	public boolean isLoadEquipment()
	{
		return loadEquipment;
	}

	public void setLoadEquipment(boolean loadEquipment)
	{
		this.loadEquipment = loadEquipment;
	}

	public boolean isLoadInstance()
	{
		return loadInstance;
	}

	public void setLoadInstance(boolean loadInstance)
	{
		this.loadInstance = loadInstance;
	}

	public boolean isLoadSeriesBase()
	{
		return loadSeriesBase;
	}

	public void setLoadSeriesBase(boolean loadSeriesBase)
	{
		this.loadSeriesBase = loadSeriesBase;
	}

	public boolean isLoadSeriesSummary()
	{
		return loadSeriesSummary;
	}

	public void setLoadSeriesSummary(boolean loadSeriesSummary)
	{
		this.loadSeriesSummary = loadSeriesSummary;
	}

	/**
	 * Reads false unless create or the setter set it, like the other load flags.
	 */
	public boolean isLoadStudySummary()
	{
		return loadStudySummary;
	}

	public void setLoadStudySummary(boolean loadStudySummary)
	{
		this.loadStudySummary = loadStudySummary;
	}
}
