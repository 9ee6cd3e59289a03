// Stand-in for the host framework: the site service, which lists the regions and their sites.
package gov.va.med.imaging.exchange.siteservice;

import gov.va.med.imaging.exchange.business.Region;

import java.io.IOException;
import java.util.List;

public interface SiteServiceFacadeRouter
{
	List<Region> getRegionList()
	throws IOException;
}
