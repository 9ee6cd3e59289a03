// Stand-in for the host framework: an image was not found.
package gov.va.med.imaging.core.interfaces.exceptions;

public class ImageNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;
}
