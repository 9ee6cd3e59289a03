package gov.va.med.imaging.cm.payload;

/**
 * What a Cerner URN payload identifies, with the one-digit code written in its URN text.
 */
public enum CernerURNPayloadType
{
	/**
	 * Codes are stored in URN text as one digit, so keep them distinct, within 0 to 9, and
	 * unchanged.
	 */
	DEFAULT(0),
	CAMM_STUDY(1),
	CAMM_DOCUMENT(2),
	IMAGE_INSTANCE_UID(3),
	STUDY_INSTANCE_UID(4),
	DOCUMENT_REF_IMAGE(5),
	DIAGNOSTIC_REPORT_DOCUMENT(6);

	private final int code;

	private CernerURNPayloadType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
