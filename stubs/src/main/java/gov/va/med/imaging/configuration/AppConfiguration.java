// Stand-in for the host framework: the application configuration (local site from a system property).
package gov.va.med.imaging.configuration;

public class AppConfiguration
{
	/** @return the system property "localSiteNumber" */
	public String getLocalSiteNumber()
	{
		return System.getProperty("localSiteNumber");
	}
}
