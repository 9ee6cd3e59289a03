package gov.va.med.imaging.cm.exceptions;

/**
 * A text is not the URN text of a Cerner payload.
 */
public class URNPayloadBaseDecodingException 
extends Exception
{
	private static final long serialVersionUID = 1L;

	public URNPayloadBaseDecodingException(String message)
	{
		super(message);
	}

	/**
	 * Wraps a lower-level cause, such as a base64 IllegalArgumentException.
	 */
	public URNPayloadBaseDecodingException(Throwable cause)
	{
		super(cause);
	}
}
