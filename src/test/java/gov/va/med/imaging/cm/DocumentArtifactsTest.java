/*
 * Tests the patient-artifact data source through StandIn. artifacts() is the shared entry point,
 * also used by ImageTest: it calls getPatientArtifacts at FULL load level with flags for images
 * and documents and returns the StudySetResult. The tests cover listing, date filtering, an empty
 * patient, error codes when a credential is wrong, and the single-study cache. Credential tests
 * change the shared configuration objects of StandIn.master() and put the old value back in a
 * finally block, so later tests still reach working services.
 */
package gov.va.med.imaging.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.cm.configuration.CCLDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.datasource.cache.CMDocumentSetCache;
import gov.va.med.imaging.cm.translator.CMTranslator;
import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;
import gov.va.med.imaging.datasource.PatientArtifactDataSourceSpi;
import gov.va.med.imaging.exchange.business.ArtifactResultError;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.Series;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.ArtifactResultErrorCode;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Document patient artifacts: CAMM, DocumentReference, CCL, encounters and the single-study cache. */
public class DocumentArtifactsTest
{
	@Test
	public void documentsAreListedOnceWithPatientAndSiteName() throws Exception
	{
		// Documents only, no images, so the three artifacts are all document studies.
		StudySetResult result = artifacts(StandIn.ICN, new StudyFilter(), false, true);
		assertEquals(3, result.getArtifactSize());
		Study group = study(result, "Consent packet");
		// The note title of a grouped study is its documents' titles joined by '^', one per image,
		// which is why two images are expected next.
		assertEquals("Consent form^Signature scan", group.getNoteTitle());
		assertEquals(2, images(group).size());
		assertEquals("Outpatient Clinic", group.getSiteName());
		assertEquals("Outpatient Clinic", study(result, "Discharge summary").getSiteName());
		for(Study study : result.getArtifacts())
			assertEquals("DOE, JANE", study.getPatientName());
	}

	@Test
	public void aCammDateWithoutMillisecondsHasNoCaptureDate() throws Exception
	{
		// A CAMM timestamp without a fraction of a second gives an empty capture date rather than
		// an error.
		assertEquals("", new CMTranslator().getCaptureDateFormat("2023-06-20T14:00:00Z"));
	}

	@Test
	public void aDateRangeNarrowsAllSources() throws Exception
	{
		StudyFilter summer = new StudyFilter();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		summer.setFromDate(day.parse("2023-06-01"));
		// The range runs from 2023-06-01 to 2023-09-30; both images and documents are asked for,
		// so the filter is checked on every source.
		summer.setToDate(day.parse("2023-09-30"));
		StudySetResult result = artifacts(StandIn.ICN, summer, true, true);
		// the CT of January and the consent packet of March are left out
		assertEquals(3, result.getArtifactSize());
		// study() throws an AssertionError when the description is absent, so each of these lines
		// is itself an assertion.
		study(result, "Progress note");
		study(result, "Discharge summary");
		study(result, "CR CHEST 2 VIEWS");
	}

	@Test
	public void aPatientWithoutDocumentsGetsAnEmptyResult() throws Exception
	{
		StudySetResult result = artifacts(StandIn.ICN_NO_DATA, new StudyFilter(), true, true);
		assertEquals(0, result.getArtifactSize());
		// The result may carry either no error list or an empty one; both count as no error.
		assertTrue(result.getArtifactResultErrors() == null || result.getArtifactResultErrors().isEmpty());
	}

	@Test
	public void aFailingSourceGivesAnErrorResult() throws Exception
	{
		CCLDataSourceConfiguration ccl = StandIn.master().getCCLConfiguration();
		EncryptedConfigurationPropertyAttributeString password = ccl.getCclServicePwd();
		// A wrong CCL password makes the CCL source fail; the finally block restores the saved
		// password for the other tests.
		ccl.setCclServicePwd(new EncryptedConfigurationPropertyAttributeString("wrong"));
		try
		{
			ArtifactResultError error = artifacts(StandIn.ICN, new StudyFilter(), false, true).getArtifactResultErrors().get(0);
			assertEquals(ArtifactResultErrorCode.internalException, error.getCode());
			// The message is passed as the assertion text so a failure shows what was actually
			// reported.
			assertTrue(error.getMessage(), error.getMessage().startsWith("Getting Patient Studies FAILED - Unexpected error when requesting data from CCL."));
		}
		finally
		{
			ccl.setCclServicePwd(password);
		}
	}

	@Test
	public void personIdFailuresMapToTheirErrorCodes() throws Exception
	{
		// An ICN the services do not know maps to unknownPatientId and yields no artifacts.
		StudySetResult unknown = artifacts("1099999999V999999", new StudyFilter(), true, true);
		assertEquals(ArtifactResultErrorCode.unknownPatientId, unknown.getArtifactResultErrors().get(0).getCode());
		assertEquals(0, unknown.getArtifactSize());

		CernerMasterConfiguration master = StandIn.master();
		String secret = master.getOauthConfiguration().getOauthConsumerSecret();
		// A wrong OAuth consumer secret makes the token request fail, which maps to
		// authorizationException.
		master.getOauthConfiguration().setOauthConsumerSecret("wrong");
		try
		{
			assertEquals(ArtifactResultErrorCode.authorizationException,
				artifacts(StandIn.ICN, new StudyFilter(), true, true).getArtifactResultErrors().get(0).getCode());
		}
		finally
		{
			master.getOauthConfiguration().setOauthConsumerSecret(secret);
		}
	}

	@Test
	public void aSingleStudyQueryCachesThePatientsListAndAnswersTheNextFromIt() throws Exception
	{
		StudySetResult all = artifacts(StandIn.ICN2, new StudyFilter(), false, true);
		Study orphan = all.getArtifacts().first();
		PatientIdentifier patient = StandIn.patient(StandIn.ICN2);
		// Caching an empty list for the patient guarantees the study is not in the cache before
		// the single-study query.
		CMDocumentSetCache.cacheStudyList(patient, new ArrayList<Study>());
		assertNull(CMDocumentSetCache.getStudyCache(patient, orphan.getStudyUrn()));

		// A StudyFilter built from a study URN asks for that one study; afterwards the cache must
		// hold it.
		StudySetResult single = artifacts(StandIn.ICN2, new StudyFilter(orphan.getStudyUrn()), true, true);
		assertEquals(1, single.getArtifactSize());
		assertEquals(orphan.getStudyUrn(), single.getArtifacts().first().getStudyUrn());
		assertNotNull(CMDocumentSetCache.getStudyCache(patient, orphan.getStudyUrn()));

		// the cache answers even with the services refusing
		CCLDataSourceConfiguration ccl = StandIn.master().getCCLConfiguration();
		EncryptedConfigurationPropertyAttributeString password = ccl.getCclServicePwd();
		ccl.setCclServicePwd(new EncryptedConfigurationPropertyAttributeString("wrong"));
		try
		{
			assertEquals(1, artifacts(StandIn.ICN2, new StudyFilter(orphan.getStudyUrn()), true, true).getArtifactSize());
		}
		finally
		{
			// Restoring the password keeps later tests independent of this one.
			ccl.setCclServicePwd(password);
		}
	}

	static StudySetResult artifacts(String icn, StudyFilter filter, boolean images, boolean documents) throws Exception
	{
		// The first argument is passed as null.
		return StandIn.create(PatientArtifactDataSourceSpi.class).getPatientArtifacts(null, StandIn.patient(icn), filter,
			StudyLoadLevel.FULL, images, documents).getStudySetResult();
	}

	static Study study(StudySetResult result, String description)
	{
		// Linear search that returns the first study whose description matches exactly.
		for(Study study : result.getArtifacts())
			if(description.equals(study.getDescription()))
				return study;
		throw new AssertionError("no study " + description + " in " + result.getArtifacts());
	}

	static List<Image> images(Study study)
	{
		// Gathers the images of all series in series order into one list.
		List<Image> images = new ArrayList<Image>();
		for(Series series : study.getSeries())
			images.addAll(series.getImages());
		return images;
	}
}
