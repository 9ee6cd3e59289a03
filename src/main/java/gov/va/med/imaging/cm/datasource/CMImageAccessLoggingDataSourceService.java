/*
 * Supplies the "cm" protocol's image access logging interface without doing any work. Both log
 * calls return at once without recording or throwing. The reason lookup returns null instead of a
 * list, so callers must handle null.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.datasource.ImageAccessLoggingSpi;
import gov.va.med.imaging.exchange.ImageAccessLogEvent;
import gov.va.med.imaging.exchange.ImagingLogEvent;
import gov.va.med.imaging.exchange.business.ImageAccessReason;
import gov.va.med.imaging.exchange.enums.ImageAccessReasonType;

import java.util.List;

public class CMImageAccessLoggingDataSourceService
    extends AbstractVersionableDataSource
    implements ImageAccessLoggingSpi
{
	public static final String SUPPORTED_PROTOCOL = "cm";

    public CMImageAccessLoggingDataSourceService(ResolvedArtifactSource resolvedArtifactSource,
            String protocol)
    {
        super(resolvedArtifactSource, protocol);
    }

    @Override
    public boolean isVersionCompatible()
		throws gov.va.med.imaging.core.interfaces.exceptions.SecurityException
    {
        // Always reports compatible; no remote version is consulted.
        return true;
    }

	@Override
	public void LogImageAccessEvent(ImageAccessLogEvent logEvent) 
		throws MethodException, ConnectionException 
	{
		// The event is dropped, and callers get no signal of that.
		return;
	}

	@Override
	public void LogImagingLogEvent(ImagingLogEvent logEvent) 
		throws MethodException, ConnectionException 
	{
		return;
	}

	@Override
	public List<ImageAccessReason> getImageAccessReasons(
			RoutingToken globalRoutingToken, List<ImageAccessReasonType> reasonTypes)
		throws MethodException, ConnectionException 
	{
		// Null, not an empty list, whatever the token and reason types.
		return null;
	}

	
}
