// Stand-in for the host framework: makes routing tokens.
package gov.va.med.imaging.exchange;

import gov.va.med.RoutingToken;
import gov.va.med.exceptions.RoutingTokenFormatException;

public class RoutingTokenHelper
{
	/**
	 * @return a routing token for the site
	 * @throws RoutingTokenFormatException when the site number is null or empty
	 */
	public static RoutingToken createSiteAppropriateRoutingToken(String siteNumber)
	throws RoutingTokenFormatException
	{
		if(siteNumber == null || siteNumber.isEmpty())
		{
			throw new RoutingTokenFormatException("A routing token needs a site number.");
		}
		return () -> siteNumber;
	}
}
