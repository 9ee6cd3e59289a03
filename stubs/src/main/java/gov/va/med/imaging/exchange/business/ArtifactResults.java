// Stand-in for the host framework: the artifacts found for a patient (here only a study set).
package gov.va.med.imaging.exchange.business;

public class ArtifactResults
{
	private final StudySetResult studySetResult;

	private ArtifactResults(StudySetResult studySetResult)
	{
		this.studySetResult = studySetResult;
	}

	/**
	 * @param documentSetResult documents found apart from the studies (not kept; callers pass null)
	 */
	public static ArtifactResults create(StudySetResult studySetResult, DocumentSetResult documentSetResult)
	{
		return new ArtifactResults(studySetResult);
	}

	public static ArtifactResults createStudySetResult(StudySetResult studySetResult)
	{
		return new ArtifactResults(studySetResult);
	}

	public StudySetResult getStudySetResult()
	{
		return studySetResult;
	}

	public boolean containsStudySetResult()
	{
		return studySetResult != null;
	}

	/** @return the number of studies, 0 when there is no study set */
	public int getArtifactSize()
	{
		return studySetResult == null ? 0 : studySetResult.getArtifactSize();
	}
}
