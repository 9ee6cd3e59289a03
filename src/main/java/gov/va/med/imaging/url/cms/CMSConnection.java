package gov.va.med.imaging.url.cms;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connection of the "cms" virtual protocol: connect() checks that the CAMM service answers at
 * the URL's host and port over https, opening and then closing a connection.
 */
public class CMSConnection
extends URLConnection
{
	public CMSConnection(URL url)
	{
		super(url);
	}

	@Override
	public void connect() 
	throws IOException
	{
		URL serviceUrl = new URL("https", getURL().getHost(), getURL().getPort(), "/");
		HttpsURLConnection connection = (HttpsURLConnection)serviceUrl.openConnection();
		connection.setConnectTimeout(getConnectTimeout());
		connection.connect();
		connection.disconnect();
		connected = true;
	}
}
