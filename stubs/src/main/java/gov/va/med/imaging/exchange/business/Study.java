// Stand-in for the host framework: a study (or document set) with its series, ordered by its URN.
package gov.va.med.imaging.exchange.business;

import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.exchange.enums.ObjectStatus;
import gov.va.med.imaging.exchange.enums.StudyDeletedImageState;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

public class Study implements Comparable<Study>
{
	private final StudyURN studyUrn;
	private final SortedSet<Series> series = new TreeSet<Series>();
	private String accessionNumber;
	private String captureBy;
	private String captureDate;
	private String contextId;
	private String cptCode;
	private String description;
	private String event;
	private String errorMessage;
	private String groupIen;
	private String museServerId;
	private String noteTitle;
	private String procedure;
	private String procedureDateString;
	private String radiologyReport;
	private String siteAbbr;
	private String siteName;
	private String specialty;
	private String studyClass;
	private String studyUid;
	private String patientName;
	private String consolidatedSiteNumber;
	private String imagePackage;
	private String imageType;
	private String origin;
	private Date procedureDate;
	private Date documentDate;
	private int imageCount;
	private int numberOfDicomImages;
	private boolean sensitive;
	private ObjectStatus studyStatus;
	private ObjectStatus studyViewStatus;
	private Image firstImage;

	private Study(StudyURN studyUrn)
	{
		this.studyUrn = studyUrn;
	}

	/**
	 * @param studyLoadLevel how much of the study is loaded (not kept)
	 * @param studyDeletedImageState whether deleted images are included (not kept)
	 */
	public static Study create(StudyURN studyUrn, StudyLoadLevel studyLoadLevel, StudyDeletedImageState studyDeletedImageState)
	{
		return new Study(studyUrn);
	}

	public StudyURN getStudyUrn()
	{
		return studyUrn;
	}

	public SortedSet<Series> getSeries()
	{
		return series;
	}

	public int getSeriesCount()
	{
		return series.size();
	}

	public void addSeries(Series oneSeries)
	{
		series.add(oneSeries);
	}

	public String getAccessionNumber()
	{
		return accessionNumber;
	}

	public void setAccessionNumber(String accessionNumber)
	{
		this.accessionNumber = accessionNumber;
	}

	public String getCaptureBy()
	{
		return captureBy;
	}

	public void setCaptureBy(String captureBy)
	{
		this.captureBy = captureBy;
	}

	public String getCaptureDate()
	{
		return captureDate;
	}

	public void setCaptureDate(String captureDate)
	{
		this.captureDate = captureDate;
	}

	public String getContextId()
	{
		return contextId;
	}

	public void setContextId(String contextId)
	{
		this.contextId = contextId;
	}

	public String getCptCode()
	{
		return cptCode;
	}

	public void setCptCode(String cptCode)
	{
		this.cptCode = cptCode;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getEvent()
	{
		return event;
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getGroupIen()
	{
		return groupIen;
	}

	public void setGroupIen(String groupIen)
	{
		this.groupIen = groupIen;
	}

	public String getMuseServerId()
	{
		return museServerId;
	}

	public void setMuseServerId(String museServerId)
	{
		this.museServerId = museServerId;
	}

	public String getNoteTitle()
	{
		return noteTitle;
	}

	public void setNoteTitle(String noteTitle)
	{
		this.noteTitle = noteTitle;
	}

	public String getProcedure()
	{
		return procedure;
	}

	public void setProcedure(String procedure)
	{
		this.procedure = procedure;
	}

	public String getProcedureDateString()
	{
		return procedureDateString;
	}

	public void setProcedureDateString(String procedureDateString)
	{
		this.procedureDateString = procedureDateString;
	}

	public String getRadiologyReport()
	{
		return radiologyReport;
	}

	public void setRadiologyReport(String radiologyReport)
	{
		this.radiologyReport = radiologyReport;
	}

	public String getSiteAbbr()
	{
		return siteAbbr;
	}

	public void setSiteAbbr(String siteAbbr)
	{
		this.siteAbbr = siteAbbr;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}

	public String getSpecialty()
	{
		return specialty;
	}

	public void setSpecialty(String specialty)
	{
		this.specialty = specialty;
	}

	public String getStudyClass()
	{
		return studyClass;
	}

	public void setStudyClass(String studyClass)
	{
		this.studyClass = studyClass;
	}

	public String getStudyUid()
	{
		return studyUid;
	}

	public void setStudyUid(String studyUid)
	{
		this.studyUid = studyUid;
	}

	public String getPatientName()
	{
		return patientName;
	}

	public void setPatientName(String patientName)
	{
		this.patientName = patientName;
	}

	public void setConsolidatedSiteNumber(String consolidatedSiteNumber)
	{
		this.consolidatedSiteNumber = consolidatedSiteNumber;
	}

	public void setImagePackage(String imagePackage)
	{
		this.imagePackage = imagePackage;
	}

	public void setImageType(String imageType)
	{
		this.imageType = imageType;
	}

	public void setOrigin(String origin)
	{
		this.origin = origin;
	}

	public Date getProcedureDate()
	{
		return procedureDate;
	}

	public void setProcedureDate(Date procedureDate)
	{
		this.procedureDate = procedureDate;
	}

	public void setDocumentDate(Date documentDate)
	{
		this.documentDate = documentDate;
	}

	public void setImageCount(int imageCount)
	{
		this.imageCount = imageCount;
	}

	public int getNumberOfDicomImages()
	{
		return numberOfDicomImages;
	}

	public void setNumberOfDicomImages(int numberOfDicomImages)
	{
		this.numberOfDicomImages = numberOfDicomImages;
	}

	public void setSensitive(boolean sensitive)
	{
		this.sensitive = sensitive;
	}

	public void setStudyStatus(ObjectStatus studyStatus)
	{
		this.studyStatus = studyStatus;
	}

	public void setStudyViewStatus(ObjectStatus studyViewStatus)
	{
		this.studyViewStatus = studyViewStatus;
	}

	public Image getFirstImage()
	{
		return firstImage;
	}

	public void setFirstImage(Image firstImage)
	{
		this.firstImage = firstImage;
	}

	@Override
	public int compareTo(Study other)
	{
		return studyUrn.toString().compareTo(other.studyUrn.toString());
	}
}
