// Stand-in for the host framework: whether a result is full or an error.
package gov.va.med.imaging.exchange.enums;

public enum ArtifactResultStatus
{
	fullResult, errorResult
}
