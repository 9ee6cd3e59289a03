// Stand-in for the host framework: a DICOM stream could not be read.
package gov.va.med.imaging.dicom.dcftoolkit.utilities.exceptions;

public class DicomFileException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DicomFileException(String message)
	{
		super(message);
	}

	public DicomFileException(Throwable cause)
	{
		super(cause);
	}
}
