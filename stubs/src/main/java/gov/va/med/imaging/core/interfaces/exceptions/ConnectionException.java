// Stand-in for the host framework: a data source could not be reached.
package gov.va.med.imaging.core.interfaces.exceptions;

public class ConnectionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConnectionException()
	{
		super();
	}

	public ConnectionException(String message)
	{
		super(message);
	}

	public ConnectionException(Throwable cause)
	{
		super(cause);
	}
}
