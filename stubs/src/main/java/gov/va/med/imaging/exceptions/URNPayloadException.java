// Stand-in for the host framework: a URN payload could not be handled.
package gov.va.med.imaging.exceptions;

public class URNPayloadException extends Exception
{
	private static final long serialVersionUID = 1L;

	public URNPayloadException(String message)
	{
		super(message);
	}

	public URNPayloadException(Throwable cause)
	{
		super(cause);
	}
}
