/*
 * Tests three rules the artifact lookup rests on: payload ids encode and decode losslessly, the
 * study id chooses which sources CernerStudyFilter searches, and CMAsyncThreadFactory runs named
 * threads at once. The thread test drives the local Listener, which records its arguments, sleeps,
 * and then sets an error message that also marks it complete. The factory's waitForCompletion
 * joins the listeners' errors and time-outs into one text.
 */
package gov.va.med.imaging.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.cm.async.CMAsyncThread;
import gov.va.med.imaging.cm.async.CMAsyncThreadFactory;
import gov.va.med.imaging.cm.async.CMEventListenerInterface;
import gov.va.med.imaging.cm.async.ThreadName;
import gov.va.med.imaging.cm.datasource.CernerStudyFilter;
import gov.va.med.imaging.cm.payload.CernerURNPayload;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.StudyFilter;

import org.junit.Test;

/** The rules the artifact pipeline rests on: payload ids, the study filter and the named threads. */
public class PipelineRulesTest
{
	@Test
	public void payloadsRoundTripAndOnlyImageInstancesStartWithCM3() throws Exception
	{
		for(CernerURNPayloadType type : CernerURNPayloadType.values())
		{
			// The payload data mixes braces, a dash, a pipe, dots and both cases, so the round
			// trip shows these characters survive encoding.
			String encoded = CernerURNPayloadFactory.encodePayload(new CernerURNPayload(type, "{A1-b2}|2.25.1.7"));
			// For each type, the id starts with CM-3 exactly when the type is IMAGE_INSTANCE_UID.
			// It must hold no ':' so it can serve as a URN part.
			assertEquals(type == CernerURNPayloadType.IMAGE_INSTANCE_UID, encoded.startsWith("CM-3"));
			assertFalse(encoded.contains(":"));
			CernerURNPayload decoded = CernerURNPayloadFactory.decodePayload(encoded);
			assertEquals(type, decoded.getPayloadType());
			assertEquals("{A1-b2}|2.25.1.7", decoded.getPayloadData());
		}
	}

	@Test
	public void theStudyIdDecidesTheSources() throws Exception
	{
		// A filter without a study id searches both images and documents and keeps the DEFAULT
		// source.
		CernerStudyFilter none = new CernerStudyFilter(new StudyFilter());
		assertTrue(none.isIncludeImages() && none.isIncludeDocuments());
		assertEquals(CernerURNPayloadType.DEFAULT, none.getStudySource());
		// A CAMM study id or a document-reference image id limits the search to documents. A study
		// instance UID limits it to images and becomes the study source.
		CernerStudyFilter camm = filter(CernerURNPayloadType.CAMM_STUDY);
		assertTrue(!camm.isIncludeImages() && camm.isIncludeDocuments());
		CernerStudyFilter docRef = filter(CernerURNPayloadType.DOCUMENT_REF_IMAGE);
		assertTrue(!docRef.isIncludeImages() && docRef.isIncludeDocuments());
		CernerStudyFilter radiology = filter(CernerURNPayloadType.STUDY_INSTANCE_UID);
		assertTrue(radiology.isIncludeImages() && !radiology.isIncludeDocuments());
		assertEquals(CernerURNPayloadType.STUDY_INSTANCE_UID, radiology.getStudySource());
	}

	@Test
	public void threadsRunAtOnceAndReportFailuresAndTimeouts() throws Exception
	{
		CMAsyncThreadFactory factory = new CMAsyncThreadFactory();
		// A new factory has no thread under any name until create is called for it.
		assertNull(factory.getThread(ThreadName.CAMM));
		Listener ok = start(factory, ThreadName.DICOMCCL, new Listener(0, ""), 2000);
		start(factory, ThreadName.NONDICOMCCL, new Listener(0, "ND-CCL - failed"), 2000);
		// The CAMM listener sleeps 3000 ms but gets only 300 ms, so the wait reports it as timed
		// out instead of blocking for the whole sleep.
		Listener sleeping = start(factory, ThreadName.CAMM, new Listener(3000, ""), 300);
		// DICOMCCL ended with an empty message and adds nothing. The ND-CCL failure and the CAMM
		// time-out are joined with '|'.
		assertEquals("ND-CCL - failed|CAMM timed out after 300 ms", factory.waitForCompletion());
		assertFalse("the wait ends before the sleeping listener does", sleeping.isEventCompleted());
		// Site and person were registered in that order, but the listener received the person id
		// first.
		assertEquals("person site", ok.arguments);
		// The timed-out thread is still reported as running after the wait returned.
		assertTrue(factory.ShowThreadsStatus().contains("CAMM: running"));
		factory.stopAllThreads();

		// After stopAllThreads the same factory is used again. The new wait reports only this
		// round's thread, and the earlier thread can no longer be looked up.
		start(factory, ThreadName.DOCREF, new Listener(0, ""), 2000);
		assertEquals("", factory.waitForCompletion());
		assertNull("a thread of the previous call is gone", factory.getThread(ThreadName.DICOMCCL));
	}

	/**
	 * The study id is an encoded payload, which holds no ':', so StudyURN.create accepts it as a
	 * URN part.
	 */
	private static CernerStudyFilter filter(CernerURNPayloadType type) throws Exception
	{
		String studyId = CernerURNPayloadFactory.encodePayload(new CernerURNPayload(type, "2.25.1|7"));
		return new CernerStudyFilter(new StudyFilter(StudyURN.create(StandIn.SITE, studyId, StandIn.ICN)));
	}

	private static Listener start(CMAsyncThreadFactory factory, ThreadName name, Listener listener, int timeoutMs) throws Exception
	{
		CMAsyncThread thread = factory.create(name);
		// The time-out is given per listener. The CCL argument is null because Listener ignores
		// it.
		thread.registerOnEventListener(listener, "site", "person", new PatientIdentifier(StandIn.ICN), new StudyFilter(), timeoutMs, null);
		thread.executeAsync();
		return listener;
	}

	/** A listener that sleeps, then ends with the given error message. */
	private static class Listener implements CMEventListenerInterface
	{
		private final long sleepMs;
		private final String error;
		/**
		 * The field stays null until getPatientStudies ends, so it doubles as the completion flag.
		 * An empty text means success.
		 */
		private String errorMessage;
		private String arguments;

		Listener(long sleepMs, String error)
		{
			this.sleepMs = sleepMs;
			this.error = error;
		}

		public void getPatientStudies(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier, StudyFilter studyFilter, Object ccl)
		{
			arguments = personId + " " + cernerSiteNumber;
			try
			{
				// An interrupt cuts the sleep short, but the listener still sets its error message
				// and counts as completed.
				Thread.sleep(sleepMs);
			}
			catch(InterruptedException e)
			{
			}
			errorMessage = error;
		}

		public Boolean isEventCompleted() { return errorMessage != null; }
		public String getErrorMessage() { return errorMessage; }
		public Object getResult() { return null; }
		public void setResult(Object result) { }
		public void processCCL(Object cclResult) { }
		public void addOtherResults(Object studyResults) throws MethodException { }
	}
}
