package gov.va.med.imaging.cerner.datasource;

import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.proxy.services.ProxyServices;
import gov.va.med.imaging.proxy.services.ProxyServiceType;

/**
 * Base of the Cerner data sources that reach Cerner through the proxy services of the configured
 * Cerner site.
 */
public abstract class AbstractCernerProxyDataSourceService
extends AbstractCernerDataSourceService
{
	/**
	 * Null until getProxyServices() first runs.
	 */
	protected ProxyServices cernerProxyServices = null;

	public AbstractCernerProxyDataSourceService(ResolvedArtifactSource resolvedArtifactSource, String protocol)
	{
		super(resolvedArtifactSource, protocol);
	}

	protected abstract ProxyServices getProxyServices();

	protected abstract ProxyServiceType getProxyServiceType();

	protected abstract String getProxyName();

	/**
	 * Declares ConnectionException so that an implementation can fail when the remote end cannot
	 * be reached. Each subclass decides the type of the proxy it returns.
	 */
	protected abstract Object getProxy() 
	throws ConnectionException;
}
