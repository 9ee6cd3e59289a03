// Stand-in for the host framework: an image quality.
package gov.va.med.imaging.exchange.enums;

public enum ImageQuality
{
	DIAGNOSTICUNCOMPRESSED,
	THUMBNAIL
}
