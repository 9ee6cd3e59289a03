package gov.va.med.imaging.cm;

/**
 * One row of a CCL query answer: the study instance UID joined with its device id, the plain UID,
 * the FHIR event id and the encounter id (0 when the row has none).
 */
public class CCLQResponse
{
	private String siUID;
	private String originalSiuid;
	private Long eventId;
	private Long encounterId;

	public CCLQResponse()
	{
		super();
	}

	/**
	 * @return the study instance UID joined with the device id, "SIUID.DEVICE_ID"
	 */
	public String getSiUID()
	{
		return siUID;
	}

	public void setSiUID(String siUID)
	{
		this.siUID = siUID;
	}

	/**
	 * @return the study instance UID without the device suffix
	 */
	public String getOriginalSiuid()
	{
		return originalSiuid;
	}

	public void setOriginalSiuid(String originalSiuid)
	{
		this.originalSiuid = originalSiuid;
	}

	public Long getEventId()
	{
		return eventId;
	}

	public void setEventId(Long eventId)
	{
		this.eventId = eventId;
	}

	public Long getEncounterId()
	{
		return encounterId;
	}

	public void setEncounterId(Long encounterId)
	{
		this.encounterId = encounterId;
	}

	@Override
	public String toString()
	{
		// Prints every field, nulls included.
		return "CCLQResponse [siUID=" + siUID + ", originalSiuid=" + originalSiuid + 
				", eventId=" + eventId + ", encounterId=" + encounterId + "]";
	}
}
