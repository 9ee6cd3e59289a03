package gov.va.med.imaging.url.cms;

import gov.va.med.imaging.url.cm.CMConnection;

import java.net.URL;

/**
 * Connection of the "cms" virtual protocol: connect() checks that the CAMM service answers at
 * the URL's host and port over https, opening and then closing a connection.
 */
public class CMSConnection
extends CMConnection
{
	public CMSConnection(URL url)
	{
		super(url);
	}

	@Override
	protected String getScheme()
	{
		// Overriding the scheme is enough, because CMConnection.connect() builds its URL from it.
		return "https";
	}
}
