/*
 * Tests image retrieval through ImageDataSourceSpi for each payload kind, the JPEG thumbnail of a
 * DICOM image, refusal of an identifier that is not a Cerner payload, registration of the cm
 * protocol, and the DICOM text file from VistaRadImageDataSourceSpi. Images are found with
 * DocumentArtifactsTest's artifacts, study and images helpers, so these tests depend on the same
 * patient data. cammContent reads stubs/standin-data.json to compare CAMM bytes exactly.
 */
package gov.va.med.imaging.cm;

import static gov.va.med.imaging.cm.DocumentArtifactsTest.artifacts;
import static gov.va.med.imaging.cm.DocumentArtifactsTest.images;
import static gov.va.med.imaging.cm.DocumentArtifactsTest.study;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.cm.datasource.CMImageDataSourceService;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.ImageDataSourceSpi;
import gov.va.med.imaging.datasource.ProtocolRegistration;
import gov.va.med.imaging.datasource.VistaRadImageDataSourceSpi;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.ImageFormatQualityList;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.ImageFormat;
import gov.va.med.imaging.exchange.enums.ImageQuality;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Image retrieval, and a radiology image with its DICOM text file. */
public class ImageTest
{
	@Test
	public void eachKindOfImageComesBackWithItsBytes() throws Exception
	{
		StudySetResult all = artifacts(StandIn.ICN, new StudyFilter(), true, true);
		Set<CernerURNPayloadType> kinds = new HashSet<CernerURNPayloadType>();
		ImageDataSourceSpi service = StandIn.create(ImageDataSourceSpi.class);
		// The four studies are chosen so that their images cover four payload kinds; the assertion
		// after the loop checks that all four were met.
		for(String description : new String[]{"CT HEAD W/O CONTRAST", "Consent packet", "Progress note", "Discharge summary"})
			for(Image image : images(study(all, description)))
			{
				String id = image.getImageUrn().getImagingIdentifier();
				// Identifiers starting with "CM-3" are taken as instance UIDs without decoding;
				// all others are decoded to learn their payload type.
				CernerURNPayloadType type = id.startsWith("CM-3") ? CernerURNPayloadType.IMAGE_INSTANCE_UID : CernerURNPayloadFactory.decodePayload(id).getPayloadType();
				ImageStreamResponse response = service.getImage(image, null);
				byte[] bytes = response.getImageStream().getInputStream().readAllBytes();
				// ISO-8859-1 maps each byte to one character, so string indexes equal byte
				// offsets.
				String got = response.getMediaType() + " " + new String(bytes, "ISO-8859-1");
				if(type == CernerURNPayloadType.IMAGE_INSTANCE_UID)
					assertEquals(got, "application/dicom ".length() + 128, got.indexOf("DICM"));
				else if(type == CernerURNPayloadType.CAMM_DOCUMENT)
				{
					assertEquals("application/octet-stream", response.getMediaType());
					// Compares against the Base64 content of the data-file item whose identifier
					// equals the decoded payload data.
					assertArrayEquals(id, cammContent(CernerURNPayloadFactory.decodePayload(id).getPayloadData()), bytes);
				}
				else if(type == CernerURNPayloadType.DOCUMENT_REF_IMAGE)
					assertTrue(got, got.startsWith("application/pdf %PDF"));
				else
					assertTrue(got, got.startsWith("text/plain CT H"));
				kinds.add(type);
			}
		assertEquals(4, kinds.size());

		Image dicom = images(study(all, "CT HEAD W/O CONTRAST")).get(0);
		// Asking for a JPEG thumbnail makes the service convert the DICOM image instead of
		// returning its raw bytes.
		ImageStreamResponse thumbnail = service.getImage(dicom, ImageFormatQualityList.createListFromFormatQuality(ImageFormat.JPEG, ImageQuality.THUMBNAIL));
		assertEquals("image/jpeg", thumbnail.getMediaType());
		byte[] jpeg = thumbnail.getImageStream().getInputStream().readAllBytes();
		assertTrue("a JPEG starts with its SOI marker", jpeg[0] == (byte)0xFF && jpeg[1] == (byte)0xD8);
		// ImageIO.read returns null when no reader can decode the bytes, so a non-null result
		// shows a usable image.
		assertNotNull("the thumbnail decodes", ImageIO.read(new ByteArrayInputStream(jpeg)));
	}

	/** The content of the CAMM item of that identifier in the stand-in's data file. */
	private static byte[] cammContent(String identifier) throws Exception
	{
		// Reads and parses the file on every call and searches all patients' CAMM items.
		JSONArray patients = new JSONObject(Files.readString(Paths.get("stubs/standin-data.json"))).getJSONArray("patients");
		for(int i = 0; i < patients.length(); i++)
		{
			JSONArray items = patients.getJSONObject(i).getJSONArray("cammItems");
			for(int j = 0; j < items.length(); j++)
				if(items.getJSONObject(j).getString("identifier").equals(identifier))
					return Base64.getDecoder().decode(items.getJSONObject(j).getString("content"));
		}
		throw new AssertionError("no CAMM item " + identifier);
	}

	@Test
	public void anIdThatIsNoCernerPayloadIsRefused() throws Exception
	{
		try
		{
			// "X-1" is not a Cerner payload, so getImage must throw MethodException; fail() raises
			// an AssertionError, which this catch does not swallow.
			StandIn.create(ImageDataSourceSpi.class).getImage(Image.create(ImageURN.create(StandIn.SITE, "X-1", "X-2", StandIn.ICN)), null);
			fail();
		}
		catch(MethodException expected)
		{
		}
	}

	@Test
	public void theCmProtocolRegistersOnceTheCammServiceAnswers() throws Exception
	{
		((CMImageDataSourceService)StandIn.create(ImageDataSourceSpi.class)).registerProtocolHandler("cm");
		// Registration only succeeds when the CAMM service answers, so this also checks that the
		// service is reachable.
		assertTrue(new ProtocolRegistration("cm").isProtocolHandlerRegistered());
	}

	@Test
	public void theTextFileOfADicomImageShowsItsHeader() throws Exception
	{
		// Documents are left out, and the first image with a "CM-3" identifier is taken as the
		// DICOM image.
		Image image = images(study(artifacts(StandIn.ICN, new StudyFilter(), true, false), "CT HEAD W/O CONTRAST")).stream()
			.filter(one -> one.getImageUrn().getImagingIdentifier().startsWith("CM-3")).findFirst().get();
		String text = new String(StandIn.create(VistaRadImageDataSourceSpi.class).getImageTXTFile(image.getImageUrn()).getInputStream().readAllBytes());
		// The age is computed from the birth date up to today, so the expected line stays right as
		// time passes.
		int age = Period.between(LocalDate.of(1960, 1, 15), LocalDate.now()).getYears();
		for(String line : new String[]{"PATIENTS_NAME=DOE^JANE", "PATIENTS_AGE=" + age, "MODALITY=CT", "ROWS=4", "IMAGE_TYPE=2",
				"IMAGE_TYPE(2)=PRIMARY", "0020,000D|Study Instance UID^UI|1,1|2.25.1001", "0002,0001|File Meta Information Version^OB|2,1|01",
				"7FE0,0010|Pixel Data^OB|1,2|length=16 (0x10)"})
			assertTrue(line + " in\n" + text, text.contains(line + System.lineSeparator()));
		// The end marker closes the text with no line separator after it.
		assertTrue(text.endsWith("$$END DICOM DATA"));
	}
}
