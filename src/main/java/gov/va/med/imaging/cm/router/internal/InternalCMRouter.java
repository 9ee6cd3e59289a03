/*
 * Declares the four calls that CMRouterImpl forwards: the version and health of the CAMM and
 * Millennium services, each for the site named by a routing token.
 */
package gov.va.med.imaging.cm.router.internal;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.cm.DataSourceProviderVersion;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;

/**
 * Routes the Cerner version and health requests to the data source of the routing token's site.
 */
public interface InternalCMRouter
{
	/**
	 * Version calls answer with a DataSourceProviderVersion, health calls with a plain status
	 * text.
	 */
	public DataSourceProviderVersion getCernerCAMMVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;

	public String getCernerCAMMHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;

	public DataSourceProviderVersion getCernerMillenniumVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;

	public String getCernerMillenniumHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;
}
