package gov.va.med.imaging.cm.rest.proxy;

import javax.ws.rs.core.MediaType;

/**
 * GET client with basic authentication for the CCL services; it works like CMBasicAuthRestGetClient.
 */
public class CCLBasicAuthRestGetClient
extends CMBasicAuthRestGetClient
{
	/**
	 * All arguments go to CMBasicAuthRestGetClient unchanged. Nothing is added or overridden.
	 */
	public CCLBasicAuthRestGetClient(String url, String user, String password, MediaType accept,
			int connectTimeoutMs, int readTimeoutMs, boolean debug)
	{
		super(url, user, password, accept, connectTimeoutMs, readTimeoutMs, debug);
	}
}
