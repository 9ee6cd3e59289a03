/*
 * Holds one CAMM media item as plain fields, each filled through its own setter. The identifier,
 * content type key and display, MIME type, name, size, group identifier, minor flag and service
 * start date-time can be read back; the other fields have setters only.
 */
package gov.va.med.imaging.cm;

import java.util.List;

/**
 * One CAMM media item of a CAMM query answer. A minor item is a child (image) whose identifier
 * differs from its group identifier; a parent item is its own group.
 */
public class CMQResponseData
{
	private String identifier;
	private Integer version;
	private String contentTypeKey;
	private String contentTypeDisplay;
	private String mimeType;
	private String name;
	private Integer activeStatus;
	/**
	 * serviceStartDate and serviceStopDate are Integers kept apart from serviceStartDateTime, and
	 * nothing here relates them.
	 */
	private Integer serviceStartDate;
	private Integer serviceStopDate;
	/**
	 * Null until set, like every other boxed field here.
	 */
	private Integer size;
	private String groupIdentifier;
	/**
	 * Null until set; unboxing getMinor() into a boolean at that point throws
	 * NullPointerException.
	 */
	private Boolean minor;
	private Long personId;
	private Long encounterId;
	/**
	 * Kept as the text received; nothing here parses or checks it.
	 */
	private String serviceStartDateTime;
	/**
	 * The setter stores the given list itself, so later changes to that list show through this
	 * object.
	 */
	private List<CMCrossReference> crossReference;
	private String metaData;

	public CMQResponseData()
	{
		super();
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public void setVersion(Integer version)
	{
		this.version = version;
	}

	public String getContentTypeKey()
	{
		return contentTypeKey;
	}

	public void setContentTypeKey(String contentTypeKey)
	{
		this.contentTypeKey = contentTypeKey;
	}

	public String getContentTypeDisplay()
	{
		return contentTypeDisplay;
	}

	public void setContentTypeDisplay(String contentTypeDisplay)
	{
		this.contentTypeDisplay = contentTypeDisplay;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setActiveStatus(Integer activeStatus)
	{
		this.activeStatus = activeStatus;
	}

	public void setServiceStartDate(Integer serviceStartDate)
	{
		this.serviceStartDate = serviceStartDate;
	}

	public void setServiceStopDate(Integer serviceStopDate)
	{
		this.serviceStopDate = serviceStopDate;
	}

	public Integer getSize()
	{
		return size;
	}

	public void setSize(Integer size)
	{
		this.size = size;
	}

	public String getGroupIdentifier()
	{
		return groupIdentifier;
	}

	public void setGroupIdentifier(String groupIdentifier)
	{
		this.groupIdentifier = groupIdentifier;
	}

	public Boolean getMinor()
	{
		return minor;
	}

	public void setMinor(Boolean minor)
	{
		this.minor = minor;
	}

	public void setPersonId(Long personId)
	{
		this.personId = personId;
	}

	public void setEncounterId(Long encounterId)
	{
		this.encounterId = encounterId;
	}

	/**
	 * @return the ISO date and time with offset, yyyy-MM-dd'T'HH:mm:ss.SSSXXX
	 */
	public String getServiceStartDateTime()
	{
		return serviceStartDateTime;
	}

	public void setServiceStartDateTime(String serviceStartDateTime)
	{
		this.serviceStartDateTime = serviceStartDateTime;
	}

	public void setCrossReference(List<CMCrossReference> crossReference)
	{
		this.crossReference = crossReference;
	}

	public void setMetaData(String metaData)
	{
		this.metaData = metaData;
	}
}
