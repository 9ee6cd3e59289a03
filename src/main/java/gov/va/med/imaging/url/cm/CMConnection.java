package gov.va.med.imaging.url.cm;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.HttpURLConnection;

/**
 * Connection of the "cm" virtual protocol: connect() checks that the CAMM service answers at
 * the URL's host and port over http, opening and then closing a connection.
 */
public class CMConnection
extends URLConnection
{
	public CMConnection(URL url)
	{
		super(url);
	}

	@Override
	public void connect() 
	throws IOException
	{
		// Only the host and port are kept. A URL without a port gives -1, meaning the scheme's
		// default port.
		URL serviceUrl = new URL(getScheme(), getURL().getHost(), getURL().getPort(), "/");
		HttpURLConnection connection = (HttpURLConnection)serviceUrl.openConnection();
		// Nothing is read, so only the connect time-out is passed on.
		connection.setConnectTimeout(getConnectTimeout());
		connection.connect();
		connection.disconnect();
		// Reached only when connect() threw nothing.
		connected = true;
	}

	/** The scheme connect() uses: http here, https in the secure variant. */
	protected String getScheme()
	{
		return "http";
	}
}
