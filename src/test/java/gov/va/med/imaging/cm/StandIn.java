package gov.va.med.imaging.cm;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.datasource.CMDataSourceProvider;
import gov.va.med.imaging.example.CMHostExample;
import gov.va.med.imaging.standin.CernerStandInServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Test support: the stand-in server on a free loopback port, the configuration written by
 * CMDataSourceProvider.main into a new directory, and one provider started on it, once per JVM.
 */
public final class StandIn
{
	/**
	 * The expected values of the tests rest on the records for these ICNs in
	 * stubs/standin-data.json.
	 */
	public static final String ICN = "1012345678V123456";
	public static final String ICN2 = "1098765432V654321";
	public static final String ICN_NO_DATA = "1011111111V111111";
	/**
	 * SITE is passed both as -cernerSiteNumber and as localSiteNumber; ProviderStartTest expects
	 * the provider to report it as its site number.
	 */
	public static final String SITE = "200CRNR";

	public static CernerStandInServer server;
	public static Path configurationDirectory;

	/**
	 * synchronized with the null check makes the server, directory and provider once per JVM even
	 * when tests run at the same time.
	 */
	public static synchronized void start() throws Exception
	{
		if(server != null)
			return;
		// Port 0 takes any free port; the real one comes from server.getPort() and goes into the
		// arguments.
		server = CernerStandInServer.start(0, Paths.get("stubs/standin-data.json"));
		configurationDirectory = Files.createTempDirectory("cm-configuration");
		// These properties must be set before main writes and the provider loads the
		// configuration.
		System.setProperty("cm.configuration.dir", configurationDirectory.toString());
		System.setProperty("sites.file", "stubs/sites.properties");
		System.setProperty("localSiteNumber", SITE);
		CMDataSourceProvider.main(arguments(server.getPort()));
		// main only writes the files; this provider is the one that loads them.
		new CMDataSourceProvider();
	}

	/** The configure arguments of the README, pointed at the stand-in's port; the CCL connection time-out is left 0. */
	public static String[] arguments(int port)
	{
		// The URL ends in a slash, so paths are appended without one.
		String url = "http://localhost:" + port + "/";
		return ("-cernerSiteNumber " + SITE + " -cernerSiteAbbr CRNR -cammDebug true"
			+ " -cammHttpProtocol http -cammProtocol cm -cammServiceHost localhost -cammServicePort " + port
			+ " -cammBasicAuthServicePath camm -cammBasicAuthServiceUser cammuser -cammBasicAuthServicePwd cammpass"
			+ " -cammVersionUri " + url + "camm/version -cammHealthUri " + url + "camm/health"
			+ " -milProtocol mil -milHttpProtocol http -milServiceHost localhost -milServicePort " + port + " -milServicePath mil/personAlias"
			+ " -oauthVersion 1.0 -oauthSignatureMethod HMAC-SHA1 -oauthConsumerKey vixkey -oauthConsumerSecret vixsecret"
			+ " -mviHttpProtocol http -mviServiceHost localhost -mviServicePort " + port + " -mviServicePath mvi"
			+ " -mviRequestRoot 2.16.840.1.113883.4.349 -mviRequestSenderId 200TEST"
			+ " -oauth2AccessTokenUrl " + url + "oauth2/token -oauth2BasicAuthUsername fhiruser -oauth2BasicAuthInPhrase fhirpass"
			+ " -fhirHttpProtocol http -fhirServiceHost localhost -fhirServicePort " + port + " -fhirServicePath fhir"
			+ " -fhirDiagReportPath DiagnosticReport -fhirDocRefPageItemsCount 2 -fhirDiagRptPageItemsCount 2"
			+ " -cclUrlProtocol http -cclServiceHost localhost -cclServicePort " + port + " -cclServicePath ccl/dicom"
			+ " -nonDicomCclServicePath ccl/nondicom -cclServiceUser ccluser -cclServicePwd cclpass -cclConnectionTimeoutMs 0"
			+ " -cernerProtocol cm -cernerUrlProtocol http -cernerServiceHost localhost -cernerServicePort " + port
			+ " -cernerServicePath imaging -cernerServiceUser imguser -cernerServicePhrase imgpass -cernerVersionPath version"
			+ " -cernerHealthPath health -cernerStudyAttributesPath studyAttributes -cernerDicomObjectPath dicomObject"
			+ " -cernerThumbnailPath thumbnail -cernerDeviceId 7").split(" ");
	}

	/** The registered implementor of the SPI for the configured site, created as the host does. */
	public static <T> T create(Class<T> spi) throws Exception
	{
		// Any test may call create first; start makes sure the provider exists.
		start();
		return CMHostExample.create(spi);
	}

	public static PatientIdentifier patient(String icn)
	{
		return new PatientIdentifier(icn);
	}

	/** The provider's shared configuration (tests change a section and put it back). */
	public static CernerMasterConfiguration master() throws Exception
	{
		start();
		// The static field is read by reflection, so renaming it makes getDeclaredField throw
		// NoSuchFieldException.
		return (CernerMasterConfiguration)field().get(null);
	}

	/** Forgets the loaded configuration, as a new JVM would, so the next provider loads the files again. */
	public static void forgetConfiguration() throws Exception
	{
		// Only the static reference is cleared; the files stay, and the next new
		// CMDataSourceProvider reads them.
		field().set(null, null);
	}

	private static Field field() throws Exception
	{
		Field field = CMDataSourceProvider.class.getDeclaredField("configuration");
		field.setAccessible(true);
		return field;
	}
}
