// Stand-in for the host framework: the viewer imaging data source SPI.
package gov.va.med.imaging.viewer.datasource;

import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;

public interface ViewerImagingDataSourceSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;
}
