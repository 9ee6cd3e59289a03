/*
 * Holds the FHIR connection settings as a plain serializable bean. The static create method fills
 * every field through its setter, and each getter returns the stored value unchanged. No field is
 * checked or given a default, so a null string stays null and an int that is never set reads as 0.
 * The two pass phrases are kept as EncryptedConfigurationPropertyAttributeString objects, and this
 * class never turns them into plain text.
 */
package gov.va.med.imaging.cm.configuration;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.io.Serializable;

/**
 * FHIR section of the Cerner configuration: the FHIR R4 service, its diagnostic report path, the
 * key and trust stores and the page sizes of the DocumentReference and DiagnosticReport searches.
 */
public class FHIRConfiguration
implements Serializable
{
	/**
	 * Fixed at 1, so a serialized stream still loads after fields are added to the class; any
	 * field missing from the stream then reads as null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String fhirServiceHttpProtocol;
	private String fhirServiceHost;
	/**
	 * The port is kept as text, not parsed, so a value such as "443" is passed on exactly as
	 * written and nothing here checks its range.
	 */
	private String fhirServicePort;
	private String fhirServicePath;
	/**
	 * Kept separate from fhirServicePath; nothing in this class joins the two paths or checks them
	 * against each other.
	 */
	private String fhirServiceDiagReportPath;
	private String keystoreUrl;
	/**
	 * The getter hands back this same wrapper object by reference, not a decrypted string.
	 */
	private EncryptedConfigurationPropertyAttributeString fhirKeystoreInPhrase;
	private String truststoreUrl;
	private EncryptedConfigurationPropertyAttributeString fhirTruststoreInPhrase;
	/**
	 * Neither constructor nor create supplies a default, so an unset page size reads as 0; no
	 * lower or upper bound is enforced.
	 */
	private int docRefPageItemsCount;
	private int diagRptPageItemsCount;
	/**
	 * Both timeouts are stored as given, so 0 or a negative value passes through unchanged to
	 * whatever reads it.
	 */
	private int connectionTimeoutMs;
	private int metaDataTimeoutMs;

	/**
	 * Leaves every reference field null and every int 0 until a setter runs.
	 */
	public FHIRConfiguration()
	{
		super();
	}

	/**
	 * Builds the section from CMDataSourceProvider.main's arguments, in main's order;
	 * keystorePwd and truststorePwd are read back as getFhirKeystoreInPhrase() and
	 * getFhirTruststoreInPhrase().
	 */
	public static FHIRConfiguration create(
			String fhirServiceHttpProtocol,
			String fhirServiceHost,
			String fhirServicePort,
			String fhirServicePath,
			String fhirServiceDiagReportPath,
			String keystoreUrl,
			EncryptedConfigurationPropertyAttributeString keystorePwd,
			String truststoreUrl,
			EncryptedConfigurationPropertyAttributeString truststorePwd,
			int docRefPageItemsCount,
			int diagRptPageItemsCount,
			int connectionTimeoutMs,
			int metaDataTimeoutMs)
	{
		// Each argument goes to its matching setter, in order. Pairs of same-typed parameters,
		// such as the two page counts or the two timeouts, still compile if they are swapped, but
		// their values would then land in each other's fields.
		FHIRConfiguration configuration = new FHIRConfiguration();
		configuration.setFhirServiceHttpProtocol(fhirServiceHttpProtocol);
		configuration.setFhirServiceHost(fhirServiceHost);
		configuration.setFhirServicePort(fhirServicePort);
		configuration.setFhirServicePath(fhirServicePath);
		configuration.setFhirServiceDiagReportPath(fhirServiceDiagReportPath);
		configuration.setKeystoreUrl(keystoreUrl);
		// The keystorePwd and truststorePwd objects are stored by reference, so a later change to
		// either wrapper would also be seen through this configuration.
		configuration.setFhirKeystoreInPhrase(keystorePwd);
		configuration.setTruststoreUrl(truststoreUrl);
		configuration.setFhirTruststoreInPhrase(truststorePwd);
		configuration.setDocRefPageItemsCount(docRefPageItemsCount);
		configuration.setDiagRptPageItemsCount(diagRptPageItemsCount);
		configuration.setConnectionTimeoutMs(connectionTimeoutMs);
		configuration.setMetaDataTimeoutMs(metaDataTimeoutMs);
		return configuration;
	}

	public String getFhirServiceHttpProtocol()
	{
		return fhirServiceHttpProtocol;
	}

	public void setFhirServiceHttpProtocol(String fhirServiceHttpProtocol)
	{
		this.fhirServiceHttpProtocol = fhirServiceHttpProtocol;
	}

	public String getFhirServiceHost()
	{
		return fhirServiceHost;
	}

	public void setFhirServiceHost(String fhirServiceHost)
	{
		this.fhirServiceHost = fhirServiceHost;
	}

	public String getFhirServicePort()
	{
		return fhirServicePort;
	}

	public void setFhirServicePort(String fhirServicePort)
	{
		this.fhirServicePort = fhirServicePort;
	}

	public String getFhirServicePath()
	{
		return fhirServicePath;
	}

	public void setFhirServicePath(String fhirServicePath)
	{
		this.fhirServicePath = fhirServicePath;
	}

	public String getFhirServiceDiagReportPath()
	{
		return fhirServiceDiagReportPath;
	}

	public void setFhirServiceDiagReportPath(String fhirServiceDiagReportPath)
	{
		this.fhirServiceDiagReportPath = fhirServiceDiagReportPath;
	}

	public String getKeystoreUrl()
	{
		return keystoreUrl;
	}

	public void setKeystoreUrl(String keystoreUrl)
	{
		this.keystoreUrl = keystoreUrl;
	}

	public EncryptedConfigurationPropertyAttributeString getFhirKeystoreInPhrase()
	{
		return fhirKeystoreInPhrase;
	}

	public void setFhirKeystoreInPhrase(EncryptedConfigurationPropertyAttributeString fhirKeystoreInPhrase)
	{
		this.fhirKeystoreInPhrase = fhirKeystoreInPhrase;
	}

	public String getTruststoreUrl()
	{
		return truststoreUrl;
	}

	public void setTruststoreUrl(String truststoreUrl)
	{
		this.truststoreUrl = truststoreUrl;
	}

	public EncryptedConfigurationPropertyAttributeString getFhirTruststoreInPhrase()
	{
		return fhirTruststoreInPhrase;
	}

	public void setFhirTruststoreInPhrase(EncryptedConfigurationPropertyAttributeString fhirTruststoreInPhrase)
	{
		this.fhirTruststoreInPhrase = fhirTruststoreInPhrase;
	}

	public int getDocRefPageItemsCount()
	{
		return docRefPageItemsCount;
	}

	public void setDocRefPageItemsCount(int docRefPageItemsCount)
	{
		this.docRefPageItemsCount = docRefPageItemsCount;
	}

	public int getDiagRptPageItemsCount()
	{
		return diagRptPageItemsCount;
	}

	public void setDiagRptPageItemsCount(int diagRptPageItemsCount)
	{
		this.diagRptPageItemsCount = diagRptPageItemsCount;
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
