// Stand-in for the host framework: what studies a query asks for (one study, or a date range).
package gov.va.med.imaging.exchange.business;

import gov.va.med.GlobalArtifactIdentifier;

import java.util.Date;

public class StudyFilter
{
	private GlobalArtifactIdentifier studyId;
	private Date fromDate;
	private Date toDate;

	/** A filter for all studies. */
	public StudyFilter()
	{
	}

	/** A filter for the one study. */
	public StudyFilter(GlobalArtifactIdentifier studyId)
	{
		this.studyId = studyId;
	}

	/** @return the requested study, or null */
	public GlobalArtifactIdentifier getStudyId()
	{
		return studyId;
	}

	public boolean isStudyIenSpecified()
	{
		return studyId != null;
	}

	/** @return the start of the date range, or null */
	public Date getFromDate()
	{
		return fromDate;
	}

	public void setFromDate(Date fromDate)
	{
		this.fromDate = fromDate;
	}

	/** @return the end of the date range, or null */
	public Date getToDate()
	{
		return toDate;
	}

	public void setToDate(Date toDate)
	{
		this.toDate = toDate;
	}
}
