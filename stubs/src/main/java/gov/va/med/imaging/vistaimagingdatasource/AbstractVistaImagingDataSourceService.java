// Stand-in for the host framework: base of the VistA imaging data sources.
package gov.va.med.imaging.vistaimagingdatasource;

import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;

public abstract class AbstractVistaImagingDataSourceService extends AbstractVersionableDataSource
{
	public AbstractVistaImagingDataSourceService(ResolvedArtifactSource resolvedArtifactSource, String protocol)
	{
		super(resolvedArtifactSource, protocol);
	}
}
