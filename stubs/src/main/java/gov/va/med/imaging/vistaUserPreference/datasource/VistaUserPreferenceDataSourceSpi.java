// Stand-in for the host framework: the VistA user preference data source SPI.
package gov.va.med.imaging.vistaUserPreference.datasource;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;
import java.util.List;

public interface VistaUserPreferenceDataSourceSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;

	List<String> getUserPreference(RoutingToken globalRoutingToken, String entity, String key)
	throws MethodException, ConnectionException;

	String postUserPreference(RoutingToken globalRoutingToken, String entity, String key, String value)
	throws MethodException, ConnectionException;

	String deleteUserPreference(RoutingToken globalRoutingToken, String entity, String key)
	throws MethodException, ConnectionException;

	List<String> getUserPreferenceKeys(RoutingToken globalRoutingToken, String userID)
	throws MethodException, ConnectionException;
}
