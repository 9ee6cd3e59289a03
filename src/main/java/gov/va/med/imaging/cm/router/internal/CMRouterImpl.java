/*
 * For each of the four version and health calls, this router looks up the provider service
 * registered for CMServicesMetaDataSourceSpi under protocol "cm". It has that provider build a
 * data source for the routing token's site, then forwards the same token to it. Nothing is cached,
 * so every call repeats the lookup and creates a fresh data source. Failures while creating the
 * data source become a ConnectionException, while exceptions thrown by the data source's own
 * method pass through unchanged.
 */
package gov.va.med.imaging.cm.router.internal;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.cm.DataSourceProviderVersion;
import gov.va.med.imaging.cm.datasource.CMServicesMetaDataSourceSpi;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.ProviderService;
import gov.va.med.imaging.exchange.business.ResolvedSite;
import gov.va.med.imaging.exchange.business.Site;

/**
 * Router that creates the "cm" CMServicesMetaDataSourceSpi data source for the routing token's site
 * and passes each request to it.
 */
public class CMRouterImpl
implements InternalCMRouter
{
	/**
	 * Names both the provider service to find and the protocol handed to createImplementation, so
	 * it must match the provider's registration.
	 */
	private final static String PROTOCOL = "cm";

	@Override
	public DataSourceProviderVersion getCernerCAMMVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		// The data source made here serves this one call only; the other three methods follow the
		// same pattern.
		return getDataSource(globalRoutingToken).getCernerCAMMVersion(globalRoutingToken);
	}

	@Override
	public String getCernerCAMMHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		return getDataSource(globalRoutingToken).getCernerCAMMHealth(globalRoutingToken);
	}

	@Override
	public DataSourceProviderVersion getCernerMillenniumVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		return getDataSource(globalRoutingToken).getCernerMillenniumVersion(globalRoutingToken);
	}

	@Override
	public String getCernerMillenniumHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		return getDataSource(globalRoutingToken).getCernerMillenniumHealth(globalRoutingToken);
	}

	/**
	 * @throws ConnectionException when no provider registered the SPI or its data source cannot be
	 * created
	 */
	private CMServicesMetaDataSourceSpi getDataSource(RoutingToken globalRoutingToken)
	throws ConnectionException
	{
		ProviderService providerService = ProviderService.find(CMServicesMetaDataSourceSpi.class, PROTOCOL);
		// A null answer means no provider registered the SPI under "cm".
		if(providerService == null)
			throw new ConnectionException("No '" + PROTOCOL + "' provider service for " + CMServicesMetaDataSourceSpi.class.getSimpleName() + ".");
		
		// The site number fills both the number and the name of the Site, and no other site lookup
		// is done.
		String siteNumber = globalRoutingToken.getSiteNumber();
		try
		{
			return (CMServicesMetaDataSourceSpi)providerService.createImplementation(
					new ResolvedSite(new Site(siteNumber, siteNumber)), PROTOCOL);
		}
		catch(Exception x)
		{
			// The cast sits inside the try, so a provider returning another type ends here as a
			// ConnectionException too.
			throw new ConnectionException(x);
		}
	}
}
