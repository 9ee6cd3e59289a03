package gov.va.med.imaging.cm.exceptions;

import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;

/**
 * A Cerner service refused the request's credentials or authorization.
 */
public class CMConnectionException 
extends ConnectionException
{
	private static final long serialVersionUID = 1L;

	/**
	 * A ConnectionException subtype, so it fits every method declared to throw
	 * ConnectionException.
	 */
	public CMConnectionException(String message)
	{
		super(message);
	}

	public CMConnectionException(Throwable cause)
	{
		super(cause);
	}
}
