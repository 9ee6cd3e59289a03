package gov.va.med.imaging.cm.payload;

import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;

/**
 * A Cerner identifier carried inside an image or study URN: its type and its data (a CAMM
 * identifier, "studyUid|seriesUid|sopInstanceUid|deviceId", "studyUid|deviceId" or a FHIR id).
 */
public class CernerURNPayload
{
	/**
	 * Both fields are final with no setters. The first constructor accepts null for either, which
	 * encodePayload then rejects.
	 */
	private final CernerURNPayloadType payloadType;
	private final String payloadData;

	public CernerURNPayload(CernerURNPayloadType payloadType, String payloadData)
	{
		this.payloadType = payloadType;
		this.payloadData = payloadData;
	}

	/**
	 * Decodes the URN text of a payload, see CernerURNPayloadFactory.
	 */
	public CernerURNPayload(String encodedPayload) 
	throws URNPayloadBaseDecodingException
	{
		// Decodes through the factory and copies both fields, so invalid text throws before the
		// object exists.
		CernerURNPayload payload = CernerURNPayloadFactory.decodePayload(encodedPayload);
		this.payloadType = payload.getPayloadType();
		this.payloadData = payload.getPayloadData();
	}

	public CernerURNPayloadType getPayloadType()
	{
		return payloadType;
	}

	public String getPayloadData()
	{
		return payloadData;
	}
}
