package gov.va.med.imaging.url.ccls;

import gov.va.med.imaging.url.cms.CMSConnection;

import java.net.URL;

/**
 * Connection of the "ccls" virtual protocol: connect() checks that the CCL service answers at
 * the URL's host and port over https, opening and then closing a connection.
 */
public class CCLSConnection
extends CMSConnection
{
	/**
	 * Takes the https scheme from CMSConnection; nothing else differs.
	 */
	public CCLSConnection(URL url)
	{
		super(url);
	}
}
