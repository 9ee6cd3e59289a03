// Stand-in for the host framework: the VistaRad data source SPI.
package gov.va.med.imaging.datasource;

import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;

public interface VistaRadDataSourceSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;
}
