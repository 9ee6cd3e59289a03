// Stand-in for the host framework: a routing token could not be made.
package gov.va.med.exceptions;

public class RoutingTokenFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RoutingTokenFormatException(String message)
	{
		super(message);
	}
}
