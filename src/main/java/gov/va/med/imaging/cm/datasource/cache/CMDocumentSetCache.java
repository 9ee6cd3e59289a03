package gov.va.med.imaging.cm.datasource.cache;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.exchange.business.ArtifactResults;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudySetResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The study list of each patient's latest single-study query, kept by the patient identifier's
 * value, so a later query for another study of the same patient is answered without asking
 * Cerner again.
 */
public class CMDocumentSetCache
{
	private final static Logger logger = LogManager.getLogger(CMDocumentSetCache.class);

	/**
	 * Static and shared by every caller, keyed by the identifier's value alone. Entries are only
	 * replaced, never removed. ConcurrentHashMap rejects null keys, so a null identifier value
	 * fails.
	 */
	private final static Map<String, List<Study>> studyLists = new ConcurrentHashMap<String, List<Study>>();

	/**
	 * Replaces the patient's cached study list.
	 */
	public static void cacheStudyList(PatientIdentifier patientIdentifier, Collection<Study> studies)
	{
		// Copies the collection, so later changes to the caller's collection do not reach the
		// cache. The Study objects themselves are shared.
		studyLists.put(patientIdentifier.getValue(), new ArrayList<Study>(studies));
		logger.debug("Cached " + studies.size() + " studies of patient " + patientIdentifier.getValue());
	}

	/**
	 * @return a full result holding the cached study whose study id equals the requested one
	 * (ignoring case), or null for no study id, no cached list or no such study in it
	 */
	public static ArtifactResults getStudyCache(PatientIdentifier patientIdentifier, GlobalArtifactIdentifier studyId)
	{
		if(studyId == null)
			return null;
		List<Study> studies = studyLists.get(patientIdentifier.getValue());
		if(studies == null)
			return null;
		
		// The requested id must be a StudyURN.
		String requestedStudyId = ((StudyURN)studyId).getStudyId();
		for(Study study : studies)
		{
			// The match ignores case and the first match wins, so a requested "ABC" finds a cached
			// "abc".
			if(study.getStudyUrn().getStudyId().equalsIgnoreCase(requestedStudyId))
			{
				logger.debug("Study " + requestedStudyId + " of patient " + patientIdentifier.getValue() + " found in the cache");
				// The set holds the cached Study instance itself, not a copy.
				SortedSet<Study> studySet = new TreeSet<Study>();
				studySet.add(study);
				return ArtifactResults.createStudySetResult(StudySetResult.createFullResult(studySet));
			}
		}
		return null;
	}
}
