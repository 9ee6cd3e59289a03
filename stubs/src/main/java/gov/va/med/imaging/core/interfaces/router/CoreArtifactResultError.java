// Stand-in for the host framework: an error reported with artifact results.
package gov.va.med.imaging.core.interfaces.router;

import gov.va.med.imaging.exchange.business.ArtifactResultError;
import gov.va.med.imaging.exchange.enums.ArtifactResultErrorCode;
import gov.va.med.imaging.exchange.enums.ArtifactResultErrorSeverity;

public class CoreArtifactResultError implements ArtifactResultError
{
	private final String message;
	private final ArtifactResultErrorCode code;

	/**
	 * @param location where the error arose (not kept)
	 * @param severity how bad the error is (not kept)
	 */
	public CoreArtifactResultError(String message, ArtifactResultErrorCode code, String location, ArtifactResultErrorSeverity severity)
	{
		this.message = message;
		this.code = code;
	}

	@Override
	public String getMessage()
	{
		return message;
	}

	@Override
	public ArtifactResultErrorCode getCode()
	{
		return code;
	}

	@Override
	public String toString()
	{
		return code + ": " + message;
	}
}
