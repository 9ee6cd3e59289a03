/*
 * Serializable JavaBean that groups the per-service configuration sections, with one getter/setter
 * pair per section and no other logic. Setting one section never touches the others, and no method
 * checks which sections are present.
 */
package gov.va.med.imaging.cm.configuration;

import java.io.Serializable;

/**
 * The whole Cerner configuration: one section per remote service, each loaded from its own file
 * by CMDataSourceProvider. A section that was not loaded is null.
 */
public class CernerMasterConfiguration
implements Serializable
{
	/**
	 * Serializing this object writes each non-null section along with it, so every section present
	 * at that time must itself be serializable.
	 */
	private static final long serialVersionUID = 1L;

	private CMDataSourceConfiguration cammConfiguration;
	private OauthConfiguration oauthConfiguration;
	private MVIConfiguration mviConfiguration;
	private Oauth2Configuration oauth2Configuration;
	private FHIRConfiguration fhirConfiguration;
	private CCLDataSourceConfiguration cclConfiguration;
	private CMWebServicesDataSourceConfiguration cmWebServicesDataSourceConfiguration;

	public CernerMasterConfiguration()
	{
		super();
	}

	/**
	 * This pair names the property cammConfiguration, which matches the field name; the two OAuth
	 * pairs below work the same way.
	 */
	public CMDataSourceConfiguration getCammConfiguration()
	{
		return cammConfiguration;
	}

	public void setCammConfiguration(CMDataSourceConfiguration cammConfiguration)
	{
		this.cammConfiguration = cammConfiguration;
	}

	public OauthConfiguration getOauthConfiguration()
	{
		return oauthConfiguration;
	}

	public void setOauthConfiguration(OauthConfiguration oauthConfiguration)
	{
		this.oauthConfiguration = oauthConfiguration;
	}

	/**
	 * Bean introspection keeps a name unchanged when its first two letters are upper case. This
	 * pair therefore defines the property MVIConfiguration, not mviConfiguration, and the FHIR,
	 * CCL and CMWebServices pairs below behave the same way.
	 */
	public MVIConfiguration getMVIConfiguration()
	{
		return mviConfiguration;
	}

	public void setMVIConfiguration(MVIConfiguration mviConfiguration)
	{
		this.mviConfiguration = mviConfiguration;
	}

	public Oauth2Configuration getOauth2Configuration()
	{
		return oauth2Configuration;
	}

	public void setOauth2Configuration(Oauth2Configuration oauth2Configuration)
	{
		this.oauth2Configuration = oauth2Configuration;
	}

	public FHIRConfiguration getFHIRConfiguration()
	{
		return fhirConfiguration;
	}

	public void setFHIRConfiguration(FHIRConfiguration fhirConfiguration)
	{
		this.fhirConfiguration = fhirConfiguration;
	}

	public CCLDataSourceConfiguration getCCLConfiguration()
	{
		return cclConfiguration;
	}

	public void setCCLConfiguration(CCLDataSourceConfiguration cclConfiguration)
	{
		this.cclConfiguration = cclConfiguration;
	}

	public CMWebServicesDataSourceConfiguration getCMWebServicesDataSourceConfiguration()
	{
		return cmWebServicesDataSourceConfiguration;
	}

	/**
	 * Stores the reference given, including null, replacing any earlier section without copying
	 * it.
	 */
	public void setCMWebServicesDataSourceConfiguration(CMWebServicesDataSourceConfiguration cmWebServicesDataSourceConfiguration)
	{
		this.cmWebServicesDataSourceConfiguration = cmWebServicesDataSourceConfiguration;
	}
}
