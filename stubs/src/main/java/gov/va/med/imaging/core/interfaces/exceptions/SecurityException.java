// Stand-in for the host framework: a data source refused a caller.
package gov.va.med.imaging.core.interfaces.exceptions;

public class SecurityException extends Exception
{
	private static final long serialVersionUID = 1L;
}
