// Stand-in for the host framework: an image format.
package gov.va.med.imaging.exchange.enums;

public enum ImageFormat
{
	DICOM,
	JPEG
}
