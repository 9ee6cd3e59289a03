// Stand-in for the host framework: the presentation state data source SPI.
package gov.va.med.imaging.presentation.state.datasource;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;
import gov.va.med.imaging.presentation.state.PresentationStateRecord;
import java.util.List;

public interface PresentationStateDataSourceSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;

	Boolean deletePSRecord(RoutingToken globalRoutingToken, PresentationStateRecord psRecord)
	throws MethodException, ConnectionException;

	List<PresentationStateRecord> getPSDetails(RoutingToken globalRoutingToken, List<PresentationStateRecord> psRecords)
	throws MethodException, ConnectionException;

	List<String> getStudyPSDetails(RoutingToken globalRoutingToken, String studyContext)
	throws MethodException, ConnectionException;

	List<PresentationStateRecord> getPSRecords(RoutingToken globalRoutingToken, PresentationStateRecord psRecord)
	throws MethodException, ConnectionException;

	Boolean postPSDetail(RoutingToken globalRoutingToken, PresentationStateRecord psRecord)
	throws MethodException, ConnectionException;

	Boolean postPSRecord(RoutingToken globalRoutingToken, PresentationStateRecord psRecord)
	throws MethodException, ConnectionException;
}
