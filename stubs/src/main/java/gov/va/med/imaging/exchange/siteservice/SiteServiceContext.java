// Stand-in for the host framework: gives the site service, read from the sites file.
package gov.va.med.imaging.exchange.siteservice;

import gov.va.med.imaging.exchange.business.Region;
import gov.va.med.imaging.exchange.business.Site;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The sites file is the properties file named by the system property "sites.file", one
 * "siteNumber=siteName" line per site; all its sites form one region. Without the property there
 * are no regions.
 */
public class SiteServiceContext
{
	public static SiteServiceFacadeRouter getSiteServiceFacadeRouter()
	{
		return () ->
		{
			List<Region> regions = new ArrayList<Region>();
			String sitesFile = System.getProperty("sites.file");
			if(sitesFile != null)
			{
				Properties properties = new Properties();
				try(Reader reader = new FileReader(sitesFile))
				{
					properties.load(reader);
				}
				List<Site> sites = new ArrayList<Site>();
				for(String siteNumber : properties.stringPropertyNames())
				{
					sites.add(new Site(siteNumber, properties.getProperty(siteNumber)));
				}
				regions.add(new Region("sites", sites));
			}
			return regions;
		};
	}
}
