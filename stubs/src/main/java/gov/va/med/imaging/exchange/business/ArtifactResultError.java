// Stand-in for the host framework: an error reported with artifact results.
package gov.va.med.imaging.exchange.business;

import gov.va.med.imaging.exchange.enums.ArtifactResultErrorCode;

public interface ArtifactResultError
{
	String getMessage();

	ArtifactResultErrorCode getCode();
}
