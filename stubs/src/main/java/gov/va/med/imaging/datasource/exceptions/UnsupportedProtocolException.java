// Stand-in for the host framework: a data source does not support a protocol.
package gov.va.med.imaging.datasource.exceptions;

public class UnsupportedProtocolException extends Exception
{
	private static final long serialVersionUID = 1L;
}
