/*
 * Mutable holder for the provider's enabled flag and the CAMM and Millennium version, build date
 * and health strings. The statistics refresh writes it and its JMX getters read it. It has no
 * synchronization and no validation, and every setter accepts null.
 */
package gov.va.med.imaging.cm.beans;

/**
 * This object stores statistics and status for the Cerner Data Source Provider which publishes 
 * these values to the JMX MBeanServer.
 */
public class CernerStats {

	private boolean cernerDataSourceProviderEnabled;
	private String cernerCAMMArtifactName;
	private String cernerCAMMVersion;
	private String cernerCAMMBuildDate;
	/**
	 * Holds whatever string the router's health call returned, stored without parsing or checking.
	 */
	private String cernerCAMMHealthStatus;
	private String cernerMillenniumVersion;
	private String cernerMillenniumBuildDate;
	private String cernerMillenniumHealthStatus;
	
	public CernerStats() {
		// The flag starts true and every string starts null, so a JMX read before a successful
		// refresh shows null for that attribute.
		cernerDataSourceProviderEnabled = true;
		cernerCAMMArtifactName = null;
		cernerCAMMVersion = null;
		cernerCAMMBuildDate = null;
		cernerCAMMHealthStatus = null;
		cernerMillenniumVersion = null;
		cernerMillenniumBuildDate = null;
		cernerMillenniumHealthStatus = null;
	}

	public boolean isCernerDataSourceProviderEnabled() {
		return cernerDataSourceProviderEnabled;
	}

	public void setCernerDataSourceProviderEnabled(boolean cernerDataSourceProviderEnabled) {
		this.cernerDataSourceProviderEnabled = cernerDataSourceProviderEnabled;
	}

	public String getCernerCAMMArtifactName() {
		return cernerCAMMArtifactName;
	}

	public void setCernerCAMMArtifactName(String cernerCAMMArtifactName) {
		this.cernerCAMMArtifactName = cernerCAMMArtifactName;
	}

	public String getCernerCAMMVersion() {
		return cernerCAMMVersion;
	}

	public void setCernerCAMMVersion(String cernerCAMMVersion) {
		this.cernerCAMMVersion = cernerCAMMVersion;
	}

	public String getCernerCAMMBuildDate() {
		return cernerCAMMBuildDate;
	}

	public void setCernerCAMMBuildDate(String cernerCAMMBuildDate) {
		this.cernerCAMMBuildDate = cernerCAMMBuildDate;
	}

	public String getCernerCAMMHealthStatus() {
		return cernerCAMMHealthStatus;
	}

	public void setCernerCAMMHealthStatus(String cernerCAMMHealthStatus) {
		this.cernerCAMMHealthStatus = cernerCAMMHealthStatus;
	}

	public String getCernerMillenniumVersion() {
		return cernerMillenniumVersion;
	}

	public void setCernerMillenniumVersion(String cernerMillenniumVersion) {
		this.cernerMillenniumVersion = cernerMillenniumVersion;
	}

	public String getCernerMillenniumBuildDate() {
		return cernerMillenniumBuildDate;
	}

	public void setCernerMillenniumBuildDate(String cernerMillenniumBuildDate) {
		this.cernerMillenniumBuildDate = cernerMillenniumBuildDate;
	}

	public String getCernerMillenniumHealthStatus() {
		return cernerMillenniumHealthStatus;
	}

	public void setCernerMillenniumHealthStatus(String cernerMillenniumHealthStatus) {
		this.cernerMillenniumHealthStatus = cernerMillenniumHealthStatus;
	}
	
}
