/*
 * Checks the fixed answers of data source services that return no data, each implementor made
 * through StandIn.create. Annotations, access reasons, presentation-state details, user-preference
 * keys and image text files answer null. Posting a presentation state answers TRUE, and image
 * information answers the text "No Content". Every argument is null or a placeholder, so the test
 * shows only that these calls give these answers on such input, not that they never throw.
 */
package gov.va.med.imaging.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.va.med.imaging.datasource.ImageAccessLoggingSpi;
import gov.va.med.imaging.datasource.ImageAnnotationDataSourceSpi;
import gov.va.med.imaging.datasource.ImageDataSourceSpi;
import gov.va.med.imaging.presentation.state.datasource.PresentationStateDataSourceSpi;
import gov.va.med.imaging.vistaUserPreference.datasource.VistaUserPreferenceDataSourceSpi;

import org.junit.Test;

/** The services that by design keep nothing answer as written. */
public class KeepNothingServicesTest
{
	@Test
	public void theyAnswerAsWritten() throws Exception
	{
		assertNull(StandIn.create(ImageAnnotationDataSourceSpi.class).getImageAnnotations(null));
		assertNull(StandIn.create(ImageAccessLoggingSpi.class).getImageAccessReasons(null, null));
		assertNull(StandIn.create(PresentationStateDataSourceSpi.class).getStudyPSDetails(null, "study"));
		assertEquals(Boolean.TRUE, StandIn.create(PresentationStateDataSourceSpi.class).postPSRecord(null, null));
		assertNull(StandIn.create(VistaUserPreferenceDataSourceSpi.class).getUserPreferenceKeys(null, "user"));
		assertEquals("No Content", StandIn.create(ImageDataSourceSpi.class).getImageInformation(null, false));
		// The cast to ImageURN fixes which getImageTXTFile overload a null argument binds to.
		assertNull(StandIn.create(ImageDataSourceSpi.class).getImageTXTFile((gov.va.med.imaging.ImageURN)null));
	}
}
