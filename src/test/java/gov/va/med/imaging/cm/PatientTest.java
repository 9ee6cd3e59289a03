package gov.va.med.imaging.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.datasource.PatientDataSourceSpi;

import java.util.Arrays;

import org.junit.Test;

/** Patient information and treating sites, and an unknown ICN. */
public class PatientTest
{
	@Test
	public void patientInformationOfTwoPatients() throws Exception
	{
		PatientDataSourceSpi service = StandIn.create(PatientDataSourceSpi.class);
		// The name text joins the person id and the Edipi. ICN2 has no Edipi, so its text carries
		// the word "null" instead of dropping that part.
		assertEquals("Cerner Person ID: 12345, Edipi: 1234567890", service.getPatientInformation(null, StandIn.patient(StandIn.ICN)).getPatientName());
		assertEquals("Cerner Person ID: 67890, Edipi: null", service.getPatientInformation(null, StandIn.patient(StandIn.ICN2)).getPatientName());
	}

	@Test
	public void treatingSitesAreTheWhiteListedStations() throws Exception
	{
		PatientDataSourceSpi service = StandIn.create(PatientDataSourceSpi.class);
		// Arrays.asList compares in order, so the sites must come back in the data's order (660
		// before 442), not sorted.
		assertEquals(Arrays.asList("660", "442"), service.getTreatingSites(null, StandIn.patient(StandIn.ICN), false));
		assertEquals(Arrays.asList("200", "660"), service.getTreatingSites(null, StandIn.patient(StandIn.ICN2), false));
	}

	@Test
	public void anUnknownIcnHasNoPersonId() throws Exception
	{
		try
		{
			// This ICN matches neither known patient. A normal return reaches fail(), and only
			// ConnectionException is caught, so any other exception also fails the test.
			StandIn.create(PatientDataSourceSpi.class).getPatientInformation(null, StandIn.patient("1099999999V999999"));
			fail();
		}
		catch(ConnectionException expected)
		{
		}
	}
}
