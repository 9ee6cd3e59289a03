package gov.va.med.imaging.cm.async;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.StudyFilter;

/**
 * A query run on its own thread by CMAsyncThread. getPatientStudies never throws: it keeps its
 * result and an error message, which is "" on success.
 */
public interface CMEventListenerInterface
{
	/**
	 * Runs the query; ccl is the input this listener takes from an earlier query (its thread, its
	 * result or null).
	 */
	public void getPatientStudies(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier, 
			StudyFilter studyFilter, Object ccl);

	public Boolean isEventCompleted();

	/**
	 * CMAsyncThread reads this after the thread ends, and a non-empty value counts as a failure.
	 */
	public String getErrorMessage();

	/**
	 * The type depends on the listener; the study attribute listener returns a StudySetResult.
	 */
	public Object getResult();

	/**
	 * Applies this listener's result to the result of another query.
	 */
	public void processCCL(Object cclResult);

	/**
	 * Hands this listener the result of another query.
	 */
	public void addOtherResults(Object studyResults) throws MethodException;
}
