// Stand-in for the host framework: a set of studies with its status and errors.
package gov.va.med.imaging.exchange.business;

import gov.va.med.imaging.exchange.enums.ArtifactResultStatus;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class StudySetResult
{
	private final SortedSet<Study> artifacts;
	private final ArtifactResultStatus artifactResultStatus;
	private final List<ArtifactResultError> artifactResultErrors;

	private StudySetResult(SortedSet<Study> artifacts, ArtifactResultStatus artifactResultStatus, List<ArtifactResultError> artifactResultErrors)
	{
		this.artifacts = artifacts;
		this.artifactResultStatus = artifactResultStatus;
		this.artifactResultErrors = artifactResultErrors;
	}

	public static StudySetResult create(SortedSet<Study> artifacts, ArtifactResultStatus artifactResultStatus, List<ArtifactResultError> artifactResultErrors)
	{
		return new StudySetResult(artifacts, artifactResultStatus, artifactResultErrors);
	}

	/** @return a full result of the studies, without errors */
	public static StudySetResult createFullResult(SortedSet<Study> artifacts)
	{
		return new StudySetResult(artifacts, ArtifactResultStatus.fullResult, null);
	}

	/** @return an error result: no studies, only the errors */
	public static StudySetResult createErrorResult(List<ArtifactResultError> artifactResultErrors)
	{
		return new StudySetResult(new TreeSet<Study>(), ArtifactResultStatus.errorResult, artifactResultErrors);
	}

	/** @return the studies themselves (changes to the set change the result) */
	public SortedSet<Study> getArtifacts()
	{
		return artifacts;
	}

	public int getArtifactSize()
	{
		return artifacts.size();
	}

	public ArtifactResultStatus getArtifactResultStatus()
	{
		return artifactResultStatus;
	}

	/** @return the errors, or null when there are none */
	public List<ArtifactResultError> getArtifactResultErrors()
	{
		return artifactResultErrors;
	}
}
