package gov.va.med.imaging.cm;

import static gov.va.med.imaging.cm.DocumentArtifactsTest.artifacts;
import static gov.va.med.imaging.cm.DocumentArtifactsTest.images;
import static gov.va.med.imaging.cm.DocumentArtifactsTest.study;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.ImageDataSourceSpi;
import gov.va.med.imaging.datasource.VistaRadImageDataSourceSpi;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.ImageFormatQualityList;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.ImageFormat;
import gov.va.med.imaging.exchange.enums.ImageQuality;

import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Jobs "image retrieval" and "radiology image with its DICOM text file". */
public class ImageTest
{
	@Test
	public void eachKindOfImageComesBackWithItsBytes() throws Exception
	{
		StudySetResult all = artifacts(StandIn.ICN, new StudyFilter(), true, true);
		Map<CernerURNPayloadType, String> got = new HashMap<CernerURNPayloadType, String>();
		ImageDataSourceSpi service = StandIn.create(ImageDataSourceSpi.class);
		for(String description : new String[]{"CT HEAD W/O CONTRAST", "Consent packet", "Discharge summary"})
			for(Image image : images(study(all, description)))
			{
				String id = image.getImageUrn().getImagingIdentifier();
				CernerURNPayloadType type = id.startsWith("CM-3") ? CernerURNPayloadType.IMAGE_INSTANCE_UID : CernerURNPayloadFactory.decodePayload(id).getPayloadType();
				ImageStreamResponse response = service.getImage(image, null);
				byte[] bytes = response.getImageStream().getInputStream().readAllBytes();
				got.put(type, response.getMediaType() + " " + new String(bytes, "ISO-8859-1"));
			}
		assertTrue(got.get(CernerURNPayloadType.IMAGE_INSTANCE_UID), got.get(CernerURNPayloadType.IMAGE_INSTANCE_UID).indexOf("DICM") == "application/dicom ".length() + 128);
		assertTrue(got.get(CernerURNPayloadType.CAMM_DOCUMENT).matches("(?s)application/octet-stream (%PDF|\u00ff\u00d8).*"));
		assertTrue(got.toString(), got.get(CernerURNPayloadType.DOCUMENT_REF_IMAGE).startsWith("application/pdf %PDF"));
		assertTrue(got.toString(), got.get(CernerURNPayloadType.DIAGNOSTIC_REPORT_DOCUMENT).startsWith("text/plain CT H"));

		Image dicom = images(study(all, "CT HEAD W/O CONTRAST")).get(0);
		assertEquals("image/jpeg", service.getImage(dicom, ImageFormatQualityList.createListFromFormatQuality(ImageFormat.JPEG, ImageQuality.THUMBNAIL)).getMediaType());
	}

	@Test
	public void anIdThatIsNoCernerPayloadIsRefused() throws Exception
	{
		try
		{
			StandIn.create(ImageDataSourceSpi.class).getImage(Image.create(ImageURN.create(StandIn.SITE, "X-1", "X-2", StandIn.ICN)), null);
			fail();
		}
		catch(MethodException expected)
		{
		}
	}

	@Test
	public void theTextFileOfADicomImageShowsItsHeader() throws Exception
	{
		Image image = images(study(artifacts(StandIn.ICN, new StudyFilter(), true, false), "CT HEAD W/O CONTRAST")).stream()
			.filter(one -> one.getImageUrn().getImagingIdentifier().startsWith("CM-3")).findFirst().get();
		String text = new String(StandIn.create(VistaRadImageDataSourceSpi.class).getImageTXTFile(image.getImageUrn()).getInputStream().readAllBytes());
		int age = Period.between(LocalDate.of(1960, 1, 15), LocalDate.now()).getYears();
		for(String line : new String[]{"PATIENTS_NAME=DOE^JANE", "PATIENTS_AGE=" + age, "MODALITY=CT", "ROWS=4", "IMAGE_TYPE=2",
				"IMAGE_TYPE(2)=PRIMARY", "0020,000D|Study Instance UID^UI|1,1|2.25.1001", "0002,0001|File Meta Information Version^OB|2,1|01",
				"7FE0,0010|Pixel Data^OB|1,2|length=16 (0x10)"})
			assertTrue(line + " in\n" + text, text.contains(line + System.lineSeparator()));
		assertTrue(text.endsWith("$$END DICOM DATA"));
	}
}
