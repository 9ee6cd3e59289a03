// Stand-in for the host framework: a URN text or part is malformed.
package gov.va.med.imaging.exceptions;

public class URNFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public URNFormatException(String message)
	{
		super(message);
	}
}
