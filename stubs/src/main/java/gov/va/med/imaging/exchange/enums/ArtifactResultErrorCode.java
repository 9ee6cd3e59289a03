// Stand-in for the host framework: the kind of an artifact result error.
package gov.va.med.imaging.exchange.enums;

public enum ArtifactResultErrorCode
{
	internalException, invalidRequestException, authorizationException, unknownPatientId, timeoutException
}
