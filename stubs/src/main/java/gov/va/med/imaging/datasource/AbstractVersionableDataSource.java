// Stand-in for the host framework: base of the data sources, giving them their source, protocol and configuration.
package gov.va.med.imaging.datasource;

import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;

public abstract class AbstractVersionableDataSource
{
	private final ResolvedArtifactSource resolvedArtifactSource;
	private final String protocol;

	public AbstractVersionableDataSource(ResolvedArtifactSource resolvedArtifactSource, String protocol)
	{
		this.resolvedArtifactSource = resolvedArtifactSource;
		this.protocol = protocol;
	}

	protected ResolvedArtifactSource getResolvedArtifactSource()
	{
		return resolvedArtifactSource;
	}

	protected String getProtocol()
	{
		return protocol;
	}

	/** @return the instance configuration of the provider registered for this class, or null when there is none */
	protected Object getConfiguration()
	{
		Provider provider = ProviderService.getProvider(getClass());
		return provider == null ? null : provider.getInstanceConfiguration();
	}

	protected String getDataSourceVersion()
	{
		return "1";
	}

	protected boolean canGetTextFile()
	{
		return true;
	}
}
