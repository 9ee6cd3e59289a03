/*
 * Tests writing and loading the configuration files. StandIn.start runs CMDataSourceProvider.main
 * with the README arguments into a temporary directory, then starts a provider on it. The tests
 * check four things: no secret from the command line is found in clear in any file, and a restart
 * on complete files rewrites none of them. A clear secret edited into a file is written back
 * encrypted. Files made without a site number still let a provider start. Between starts,
 * StandIn.forgetConfiguration clears the provider's loaded configuration so the files are read
 * again.
 */
package gov.va.med.imaging.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.va.med.imaging.cm.configuration.CCLDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.Oauth2Configuration;
import gov.va.med.imaging.cm.datasource.CMDataSourceProvider;
import gov.va.med.imaging.datasource.ProviderConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;

import org.junit.Test;

/** Configuring: the setup tool writes the configuration files, and the provider starts on them. */
public class ProviderStartTest
{
	@Test
	public void configureWritesSevenFilesThatTheProviderLoads() throws Exception
	{
		StandIn.start();
		File[] files = StandIn.configurationDirectory.toFile().listFiles();
		assertEquals(7, files.length);
		for(File file : files)
			for(String secret : new String[]{"cammpass", "ccluser", "cclpass", "imguser", "imgpass", "fhiruser", "fhirpass"})
				assertFalse(file + " holds " + secret, Files.readString(file.toPath()).contains(secret));

		// written with a connection time-out of 0: the start stored a third of the metadata time-out
		CCLDataSourceConfiguration ccl = (CCLDataSourceConfiguration)new ProviderConfiguration("CCLDataSourceConfiguration", 1.0).loadConfiguration();
		// 10003 / 3 is 3334 by integer division, the value the loaded file must now hold.
		assertEquals(10003 / 3, ccl.getCclConnectionTimeoutMs());
		assertTrue(ccl.getCclServicePwd().isEncrypted());
		// The stored password is marked encrypted, yet getValue gives back the plain text.
		assertEquals("cclpass", ccl.getCclServicePwd().getValue());

		assertEquals(13, new CMDataSourceProvider().getServices().size());
		assertEquals(StandIn.SITE, CMDataSourceProvider.getCernerConfiguration().getCernerSiteNumber());
		assertNotNull("the FHIR section is stored under the name the provider loads", StandIn.master().getFHIRConfiguration());
		assertNotNull(StandIn.master().getCMWebServicesDataSourceConfiguration());
	}

	@Test
	public void aSecondStartStoresNothingButAClearSecretIsStoredEncrypted() throws Exception
	{
		StandIn.start();
		// All files get the epoch as their modified time, so any rewrite by the next start shows
		// as a changed time.
		FileTime past = FileTime.fromMillis(0);
		for(File file : StandIn.configurationDirectory.toFile().listFiles())
			Files.setLastModifiedTime(file.toPath(), past);
		StandIn.forgetConfiguration();
		new CMDataSourceProvider();
		for(File file : StandIn.configurationDirectory.toFile().listFiles())
			assertEquals(file + " was stored again", past, Files.getLastModifiedTime(file.toPath()));

		Path oauth2 = StandIn.configurationDirectory.resolve("Oauth2Configuration-1.0.xml");
		// Swaps the encryptedValue of basicAuthInPhrase for a clear value property holding
		// fhirpass. The $1 group keeps the opening tags before it.
		Files.writeString(oauth2, Files.readString(oauth2).replaceFirst(
			"(<void property=\"basicAuthInPhrase\">\\s*<object [^>]*>\\s*)<void property=\"encryptedValue\">\\s*<string>[^<]*",
			"$1<void property=\"value\"><string>fhirpass"));
		assertTrue(Files.readString(oauth2).contains("fhirpass"));
		StandIn.forgetConfiguration();
		new CMDataSourceProvider();
		// The start found the clear secret and stored the file again without it.
		assertFalse(Files.readString(oauth2).contains("fhirpass"));
		Oauth2Configuration stored = (Oauth2Configuration)new ProviderConfiguration("Oauth2Configuration", 1.0).loadConfiguration();
		assertTrue(stored.getBasicAuthInPhrase().isEncrypted());
		assertEquals("fhirpass", stored.getBasicAuthInPhrase().getValue());
	}

	@Test
	public void aConfigurationWithoutASiteNumberStillStarts() throws Exception
	{
		StandIn.start();
		String[] arguments = StandIn.arguments(StandIn.server.getPort());
		assertEquals("-cernerSiteNumber", arguments[0]);
		// main writes into a new empty directory, so the files made without a site number replace
		// nothing shared.
		System.setProperty("cm.configuration.dir", Files.createTempDirectory("cm-no-site").toString());
		try
		{
			// Dropping the first two arguments removes -cernerSiteNumber and its value, as the
			// assertion above ensures.
			CMDataSourceProvider.main(Arrays.copyOfRange(arguments, 2, arguments.length));
			StandIn.forgetConfiguration();
			new CMDataSourceProvider();
			assertNotNull(StandIn.master().getCMWebServicesDataSourceConfiguration());
		}
		finally
		{
			// Restores the shared directory and reloads the provider, so later tests see the full
			// configuration again.
			System.setProperty("cm.configuration.dir", StandIn.configurationDirectory.toString());
			StandIn.forgetConfiguration();
			new CMDataSourceProvider();
		}
	}
}
