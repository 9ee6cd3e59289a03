// Stand-in for the host framework: builds connection URLs and records which virtual protocols are registered.
package gov.va.med.imaging.datasource;

import gov.va.med.imaging.datasource.exceptions.RegisterProtocolException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registrations are only recorded, for the whole JVM; no URL stream handler is installed.
 */
public class ProtocolRegistration
{
	private static final Set<String> registeredProtocols = ConcurrentHashMap.newKeySet();

	private final String virtualProtocol;

	public ProtocolRegistration(String virtualProtocol)
	{
		this.virtualProtocol = virtualProtocol;
	}

	public boolean isProtocolHandlerRegistered()
	{
		return registeredProtocols.contains(virtualProtocol);
	}

	/** @return urlProtocol://host:port */
	public URL createConnectionUrl(String urlProtocol, String host, int port)
	throws RegisterProtocolException
	{
		try
		{
			return new URL(urlProtocol, host, port, "");
		}
		catch(MalformedURLException e)
		{
			throw new RegisterProtocolException(e);
		}
	}

	/** Records the plain protocol as registered. */
	public void registerVirtualProtocol(int port)
	{
		registeredProtocols.add(virtualProtocol);
	}

	/** Records the secure protocol as registered; the TLS settings are not used by the stand-in. */
	public void registerSecureVirtualProtocol(String host, int port, String keystoreUrl, String keystorePwd,
			String truststoreUrl, String truststorePwd, int connectTimeoutMs)
	{
		registeredProtocols.add(virtualProtocol);
	}
}
