// Stand-in for the host framework: a data source method failed.
package gov.va.med.imaging.core.interfaces.exceptions;

public class MethodException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MethodException(String message)
	{
		super(message);
	}

	public MethodException(Throwable cause)
	{
		super(cause);
	}
}
