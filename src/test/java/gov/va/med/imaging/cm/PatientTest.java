package gov.va.med.imaging.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.exceptions.CMConnectionException;
import gov.va.med.imaging.cm.util.CMCommonUtilities;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.PatientDataSourceSpi;

import java.util.Arrays;

import org.junit.Test;

/** Jobs "patient information" and "treating sites", and the person id lookup's error paths. */
public class PatientTest
{
	@Test
	public void patientInformationOfTwoPatients() throws Exception
	{
		PatientDataSourceSpi service = StandIn.create(PatientDataSourceSpi.class);
		assertEquals("Cerner Person ID: 12345, Edipi: 1234567890", service.getPatientInformation(null, StandIn.patient(StandIn.ICN)).getPatientName());
		assertEquals("Cerner Person ID: 67890, Edipi: null", service.getPatientInformation(null, StandIn.patient(StandIn.ICN2)).getPatientName());
	}

	@Test
	public void treatingSitesAreTheWhiteListedStations() throws Exception
	{
		PatientDataSourceSpi service = StandIn.create(PatientDataSourceSpi.class);
		assertEquals(Arrays.asList("660", "442"), service.getTreatingSites(null, StandIn.patient(StandIn.ICN), false));
		assertEquals(Arrays.asList("200", "660"), service.getTreatingSites(null, StandIn.patient(StandIn.ICN2), false));
	}

	@Test
	public void anUnknownIcnHasNoPersonId() throws Exception
	{
		CernerMasterConfiguration master = StandIn.master();
		try
		{
			CMCommonUtilities.getCernerPersonId(master.getCammConfiguration(), master.getOauthConfiguration(), "1099999999V999999");
			fail();
		}
		catch(MethodException expected)
		{
			assertTrue(expected.getMessage().startsWith("Cerner PersonId is null "));
		}
		try
		{
			StandIn.create(PatientDataSourceSpi.class).getPatientInformation(null, StandIn.patient("1099999999V999999"));
			fail();
		}
		catch(ConnectionException expected)
		{
		}
	}

	@Test
	public void aWrongConsumerSecretIsRefused() throws Exception
	{
		CernerMasterConfiguration master = StandIn.master();
		String secret = master.getOauthConfiguration().getOauthConsumerSecret();
		master.getOauthConfiguration().setOauthConsumerSecret("wrong");
		try
		{
			CMCommonUtilities.getCernerPersonId(master.getCammConfiguration(), master.getOauthConfiguration(), StandIn.ICN);
			fail();
		}
		catch(CMConnectionException expected)
		{
		}
		finally
		{
			master.getOauthConfiguration().setOauthConsumerSecret(secret);
		}
	}

	@Test
	public void onlyReadTimeoutsAreReadTimeouts()
	{
		assertTrue(CMCommonUtilities.isReadTimeoutError("java.net.SocketTimeoutException: Read timed out"));
		assertFalse(CMCommonUtilities.isReadTimeoutError("java.net.ConnectException: Connection refused"));
		assertFalse(CMCommonUtilities.isReadTimeoutError(null));
	}
}
