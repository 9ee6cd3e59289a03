package gov.va.med.imaging.url.ccl;

import gov.va.med.imaging.url.cm.CMConnection;

import java.net.URL;

/**
 * Connection of the "ccl" virtual protocol: connect() checks that the CCL service answers at
 * the URL's host and port over http, opening and then closing a connection.
 */
public class CCLConnection
extends CMConnection
{
	/**
	 * Inherits connect() from CMConnection, so it probes over http.
	 */
	public CCLConnection(URL url)
	{
		super(url);
	}
}
