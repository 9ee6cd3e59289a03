// Stand-in for the host framework: an image is on near-line storage.
package gov.va.med.imaging.core.interfaces.exceptions;

public class ImageNearLineException extends Exception
{
	private static final long serialVersionUID = 1L;
}
