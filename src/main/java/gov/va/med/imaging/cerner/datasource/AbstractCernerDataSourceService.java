package gov.va.med.imaging.cerner.datasource;

import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;

/**
 * Base of the Cerner data sources: a data source of its provider that reads the Cerner
 * configuration.
 */
public abstract class AbstractCernerDataSourceService
extends AbstractVersionableDataSource
{
	/**
	 * Passes the resolved artifact source and protocol to the versionable base unchanged. This
	 * class adds no state of its own.
	 */
	public AbstractCernerDataSourceService(ResolvedArtifactSource resolvedArtifactSource, String protocol)
	{
		super(resolvedArtifactSource, protocol);
	}

	/**
	 * @return the provider's Cerner configuration
	 */
	protected abstract CernerMasterConfiguration getCernerConfiguration();
}
