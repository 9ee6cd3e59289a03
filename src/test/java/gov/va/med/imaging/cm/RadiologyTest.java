package gov.va.med.imaging.cm;

import static gov.va.med.imaging.cm.DocumentArtifactsTest.artifacts;
import static gov.va.med.imaging.cm.DocumentArtifactsTest.images;
import static gov.va.med.imaging.cm.DocumentArtifactsTest.study;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.cm.payload.CernerURNPayload;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.datasource.StudyGraphDataSourceSpi;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;

import org.junit.Test;

/** Radiology patient artifacts and the study graph. */
public class RadiologyTest
{
	@Test
	public void radiologyStudiesCarryTheirImagesReportAndSite() throws Exception
	{
		StudySetResult result = artifacts(StandIn.ICN, new StudyFilter(), true, false);
		assertEquals(2, result.getArtifactSize());
		Study ct = study(result, "CT HEAD W/O CONTRAST");
		assertEquals("2.25.1001", ct.getGroupIen());
		// The report is passed as the assertion message, so a failure shows the text actually
		// returned.
		assertTrue(ct.getRadiologyReport(), ct.getRadiologyReport().startsWith("CT HEAD WITHOUT CONTRAST"));
		assertTrue(study(result, "CR CHEST 2 VIEWS").getRadiologyReport().startsWith("CR CHEST"));
		assertEquals("SALT LAKE CITY HCS", ct.getSiteName());
		assertEquals("CRNR", ct.getSiteAbbr());
		int dicom = 0, reports = 0;
		for(Image image : images(ct))
		{
			String id = image.getImageUrn().getImagingIdentifier();
			// Only image instance ids encode to a CM-3 prefix, so those count as DICOM images.
			// Every other id is decoded to test its payload type.
			if(id.startsWith("CM-3"))
				dicom++;
			else if(CernerURNPayloadFactory.decodePayload(id).getPayloadType() == CernerURNPayloadType.DIAGNOSTIC_REPORT_DOCUMENT)
				reports++;
		}
		// The CT study holds two DICOM images and one diagnostic report document.
		assertEquals(2, dicom);
		assertEquals(1, reports);
	}

	@Test
	public void allListsTheReportDocumentOnlyWithItsStudy() throws Exception
	{
		StudySetResult result = artifacts(StandIn.ICN, new StudyFilter(), true, true);
		// 2 radiology studies and 3 documents; DocumentReference 7001 is the CT report and is not listed again
		assertEquals(5, result.getArtifactSize());
	}

	@Test
	public void theStudyGraphGivesOneStudyAndItsReport() throws Exception
	{
		StudyGraphDataSourceSpi graph = StandIn.create(StudyGraphDataSourceSpi.class);
		// At FULL load level the graph lists the same five artifacts as the combined listing in
		// the test above.
		assertEquals(5, graph.getPatientStudies(null, StandIn.patient(StandIn.ICN), new StudyFilter(), StudyLoadLevel.FULL).getArtifactSize());
		Study chest = study(artifacts(StandIn.ICN, new StudyFilter(), true, false), "CR CHEST 2 VIEWS");

		// Looking the study up by its URN gives back the same study, with all three of its images.
		Study one = graph.getStudy(StandIn.patient(StandIn.ICN), chest.getStudyUrn());
		assertEquals(chest.getStudyUrn(), one.getStudyUrn());
		assertEquals(3, images(one).size());
		assertEquals(chest.getRadiologyReport(), graph.getStudyReport(StandIn.patient(StandIn.ICN), chest.getStudyUrn()));

		// The encoded study instance UID is valid but absent from the data, so both lookups return
		// null rather than throw.
		StudyURN unknown = StudyURN.create(StandIn.SITE, CernerURNPayloadFactory.encodePayload(
			new CernerURNPayload(CernerURNPayloadType.STUDY_INSTANCE_UID, "2.25.9999|7")), StandIn.ICN);
		assertNull(graph.getStudy(StandIn.patient(StandIn.ICN), unknown));
		assertNull(graph.getStudyReport(StandIn.patient(StandIn.ICN), unknown));
	}
}
