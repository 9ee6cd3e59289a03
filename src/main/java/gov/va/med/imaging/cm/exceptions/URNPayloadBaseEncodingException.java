package gov.va.med.imaging.cm.exceptions;

/**
 * A Cerner URN payload could not be encoded as URN text.
 */
public class URNPayloadBaseEncodingException 
extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by encodePayload when the payload's type or data is null.
	 */
	public URNPayloadBaseEncodingException(String message)
	{
		super(message);
	}

	public URNPayloadBaseEncodingException(Throwable cause)
	{
		super(cause);
	}
}
