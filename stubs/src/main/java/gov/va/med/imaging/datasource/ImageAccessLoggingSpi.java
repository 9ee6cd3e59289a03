// Stand-in for the host framework: the image access logging SPI.
package gov.va.med.imaging.datasource;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;
import gov.va.med.imaging.exchange.ImageAccessLogEvent;
import gov.va.med.imaging.exchange.ImagingLogEvent;
import gov.va.med.imaging.exchange.business.ImageAccessReason;
import gov.va.med.imaging.exchange.enums.ImageAccessReasonType;
import java.util.List;

public interface ImageAccessLoggingSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;

	void LogImageAccessEvent(ImageAccessLogEvent logEvent)
	throws MethodException, ConnectionException;

	void LogImagingLogEvent(ImagingLogEvent logEvent)
	throws MethodException, ConnectionException;

	List<ImageAccessReason> getImageAccessReasons(RoutingToken globalRoutingToken, List<ImageAccessReasonType> reasonTypes)
	throws MethodException, ConnectionException;
}
