/*
 * Builds the proxy services object of a Cerner site, logging the request before it returns.
 */
package gov.va.med.imaging.cerner.datasource.proxy;

import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.proxy.services.ProxyServices;
import gov.va.med.imaging.proxy.services.ProxyServiceType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates the proxy services of a Cerner site.
 */
public class CernerProxyUtilities
{
	private final static Logger logger = LogManager.getLogger(CernerProxyUtilities.class);

	public static ProxyServices getProxyServices(CMDataSourceConfiguration cammConfiguration, String siteNumber, 
			String proxyName, String dataSourceVersion, ProxyServiceType proxyServiceType)
	{
		// The debug line names the service type, proxy name, data source version and site number,
		// so each creation shows in the log; every call then returns a new ProxyServices, and none
		// is kept or shared.
		logger.debug("Creating " + proxyServiceType + " proxy services '" + proxyName + "' version " + dataSourceVersion + 
				" for site " + siteNumber);
		return new ProxyServices();
	}
}
