// Stand-in for the host framework: the severity of an artifact result error.
package gov.va.med.imaging.exchange.enums;

public enum ArtifactResultErrorSeverity
{
	error
}
