package gov.va.med.imaging.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.va.med.imaging.cm.beans.CernerDataSourceProviderStatistics;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/** The Cerner version and health statistics MBean, filled through the router and the meta data service. */
public class StatisticsTest
{
	@Test
	public void theBeanShowsVersionsAndHealthAndOneFailingSideLeavesTheOthers() throws Exception
	{
		CMDataSourceConfiguration camm = StandIn.master().getCammConfiguration();
		String versionUri = camm.getCammVersionUri(), healthUri = camm.getCammHealthUri();
		// Nothing is expected to listen on port 1 of localhost, so the CAMM version and health
		// calls fail.
		camm.setCammVersionUri("http://localhost:1/camm/version");
		camm.setCammHealthUri("http://localhost:1/camm/health");
		try
		{
			// a new bean starts with no values: a failing side stays null
			new CernerDataSourceProviderStatistics();
			// The static call is what queries the services and fills the bean's attributes read
			// below.
			CernerDataSourceProviderStatistics.getCernerDataSourceProviderStatistics();
			assertNull(attribute("CernerCAMMVersion"));
			assertNull(attribute("CernerCAMMHealthStatus"));
			assertEquals("2.7.0", attribute("CernerMillenniumVersion"));
			assertEquals("Imaging OK", attribute("CernerMillenniumHealthStatus"));
		}
		finally
		{
			camm.setCammVersionUri(versionUri);
			camm.setCammHealthUri(healthUri);
		}
		CernerDataSourceProviderStatistics.getCernerDataSourceProviderStatistics();
		assertEquals("camm-stand-in", attribute("CernerCAMMArtifactName"));
		assertEquals("1.4.2", attribute("CernerCAMMVersion"));
		assertEquals("2024-02-01T10:00:00Z", attribute("CernerCAMMBuildDate"));
		assertEquals("CAMM OK", attribute("CernerCAMMHealthStatus"));
		assertEquals("2024-03-15T08:30:00Z", attribute("CernerMillenniumBuildDate"));
	}

	private static Object attribute(String name) throws Exception
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// getAttribute throws if no bean is registered under this ObjectName or if the attribute
		// name is unknown.
		return server.getAttribute(new ObjectName("VistaImaging.ViX:type=CernerHealthCommands,name=VersionAndHealth"), name);
	}
}
