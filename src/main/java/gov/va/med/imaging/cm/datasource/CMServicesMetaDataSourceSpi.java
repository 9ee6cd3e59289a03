package gov.va.med.imaging.cm.datasource;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.cm.DataSourceProviderVersion;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;

/**
 * Data source SPI for the version and health of the remote Cerner services: CAMM and Millennium
 * (the Cerner imaging web services).
 */
public interface CMServicesMetaDataSourceSpi
{
	/**
	 * Unlike the queries below, this takes no routing token and declares no checked exception.
	 */
	public boolean isVersionCompatible();

	public DataSourceProviderVersion getCernerCAMMVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;

	/**
	 * @return the health text exactly as the service answers it
	 */
	public String getCernerCAMMHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;

	/**
	 * The Millennium version is queried apart from the CAMM version, so the two may report
	 * different versions.
	 */
	public DataSourceProviderVersion getCernerMillenniumVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;

	/**
	 * @return the health text exactly as the service answers it
	 */
	public String getCernerMillenniumHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;
}
