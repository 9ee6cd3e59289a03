// Stand-in for the host framework: an image (or document) of a series, ordered by its URN.
package gov.va.med.imaging.exchange.business;

import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.exchange.enums.ObjectStatus;

import java.util.Date;

public class Image implements Comparable<Image>
{
	private final ImageURN imageUrn;
	private String associatedNoteResulted;
	private String description;
	private String dicomImageNumberForDisplay;
	private String dicomSequenceNumberForDisplay;
	private String errorMessage;
	private String imageClass;
	private String museServerId;
	private String procedure;
	private String siteAbbr;
	private String imageUid;
	private String imageNumber;
	private String patientName;
	private int imgType;
	private boolean sensitive;
	private boolean imageHasAnnotations;
	private int imageAnnotationStatus;
	private Date procedureDate;
	private ObjectStatus imageStatus;
	private ObjectStatus imageViewStatus;

	private Image(ImageURN imageUrn)
	{
		this.imageUrn = imageUrn;
	}

	public static Image create(ImageURN imageUrn)
	{
		return new Image(imageUrn);
	}

	public ImageURN getImageUrn()
	{
		return imageUrn;
	}

	public String getAssociatedNoteResulted()
	{
		return associatedNoteResulted;
	}

	public void setAssociatedNoteResulted(String associatedNoteResulted)
	{
		this.associatedNoteResulted = associatedNoteResulted;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDicomImageNumberForDisplay()
	{
		return dicomImageNumberForDisplay;
	}

	public void setDicomImageNumberForDisplay(String dicomImageNumberForDisplay)
	{
		this.dicomImageNumberForDisplay = dicomImageNumberForDisplay;
	}

	public String getDicomSequenceNumberForDisplay()
	{
		return dicomSequenceNumberForDisplay;
	}

	public void setDicomSequenceNumberForDisplay(String dicomSequenceNumberForDisplay)
	{
		this.dicomSequenceNumberForDisplay = dicomSequenceNumberForDisplay;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getImageClass()
	{
		return imageClass;
	}

	public void setImageClass(String imageClass)
	{
		this.imageClass = imageClass;
	}

	public String getMuseServerId()
	{
		return museServerId;
	}

	public void setMuseServerId(String museServerId)
	{
		this.museServerId = museServerId;
	}

	public String getProcedure()
	{
		return procedure;
	}

	public void setProcedure(String procedure)
	{
		this.procedure = procedure;
	}

	public String getSiteAbbr()
	{
		return siteAbbr;
	}

	public void setSiteAbbr(String siteAbbr)
	{
		this.siteAbbr = siteAbbr;
	}

	public void setImageUid(String imageUid)
	{
		this.imageUid = imageUid;
	}

	public void setImageNumber(String imageNumber)
	{
		this.imageNumber = imageNumber;
	}

	public void setPatientName(String patientName)
	{
		this.patientName = patientName;
	}

	public int getImgType()
	{
		return imgType;
	}

	public void setImgType(int imgType)
	{
		this.imgType = imgType;
	}

	public void setSensitive(boolean sensitive)
	{
		this.sensitive = sensitive;
	}

	public void setImageHasAnnotations(boolean imageHasAnnotations)
	{
		this.imageHasAnnotations = imageHasAnnotations;
	}

	public void setImageAnnotationStatus(int imageAnnotationStatus)
	{
		this.imageAnnotationStatus = imageAnnotationStatus;
	}

	public Date getProcedureDate()
	{
		return procedureDate;
	}

	public void setProcedureDate(Date procedureDate)
	{
		this.procedureDate = procedureDate;
	}

	public void setImageStatus(ObjectStatus imageStatus)
	{
		this.imageStatus = imageStatus;
	}

	public void setImageViewStatus(ObjectStatus imageViewStatus)
	{
		this.imageViewStatus = imageViewStatus;
	}

	@Override
	public int compareTo(Image other)
	{
		return imageUrn.toString().compareTo(other.imageUrn.toString());
	}
}
