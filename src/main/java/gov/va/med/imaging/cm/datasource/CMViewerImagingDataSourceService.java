/*
 * A viewer imaging data source for the "cm" protocol that adds no behaviour of its own:
 * construction passes straight to AbstractVersionableDataSource, and the version check always
 * succeeds.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.viewer.datasource.ViewerImagingDataSourceSpi;

/**
 * Viewer imaging data source for the "cm" protocol; Cerner offers nothing behind it.
 */
public class CMViewerImagingDataSourceService 
extends AbstractVersionableDataSource 
implements ViewerImagingDataSourceSpi 
{
	public final static String SUPPORTED_PROTOCOL = "cm"; 
	
	public CMViewerImagingDataSourceService(
			ResolvedArtifactSource resolvedArtifactSource, String protocol) 
	{
		super(resolvedArtifactSource, protocol);
	}
	
	/**
	 * Returns true with no check, so this source is never rejected as incompatible and never
	 * throws the declared SecurityException.
	 */
	@Override
	public boolean isVersionCompatible() throws gov.va.med.imaging.core.interfaces.exceptions.SecurityException {
        return true;
	}
}
