/*
 * Standard MBean interface whose read-only attributes (one boolean, seven strings) JMX exposes for
 * the statistics class, which answers each one from CernerStats.
 */
package gov.va.med.imaging.cm.beans;

/**
 * Publishes internal statistics and properties for the Cerner Application.
 */
public interface CernerDataSourceProviderStatisticsMBean
{
	public boolean isCernerDataSourceProviderEnabled();
	public String getCernerCAMMArtifactName();
	public String getCernerCAMMVersion();
	public String getCernerCAMMBuildDate();
	public String getCernerCAMMHealthStatus();
	public String getCernerMillenniumVersion();
	public String getCernerMillenniumBuildDate();
	public String getCernerMillenniumHealthStatus();
}
