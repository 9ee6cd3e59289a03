package gov.va.med.imaging.cm;

/**
 * Version of a remote Cerner service as its version resource reports it: artifact name (none for
 * Millennium), version and build date and time.
 */
public class DataSourceProviderVersion
{
	/**
	 * All fields are final, so a version cannot change once built. artifactName is null when the
	 * service reports none.
	 */
	private final String artifactName;
	private final String version;
	private final String buildDateTime;

	public DataSourceProviderVersion(String artifactName, String version, String buildDateTime)
	{
		this.artifactName = artifactName;
		this.version = version;
		this.buildDateTime = buildDateTime;
	}

	public String getArtifactName()
	{
		return artifactName;
	}

	public String getVersion()
	{
		return version;
	}

	public String getBuildDateTime()
	{
		return buildDateTime;
	}
}
