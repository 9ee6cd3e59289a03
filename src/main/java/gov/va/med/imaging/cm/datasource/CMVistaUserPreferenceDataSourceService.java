/*
 * Supplies a user-preference data source under the protocol named in SUPPORTED_PROTOCOL, built
 * either directly or through the static create factory. It reports itself version-compatible
 * without checking anything, and each preference operation returns null for any input.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.exceptions.UnsupportedProtocolException;
import gov.va.med.imaging.vistaUserPreference.datasource.VistaUserPreferenceDataSourceSpi;
import gov.va.med.imaging.vistaimagingdatasource.AbstractVistaImagingDataSourceService;

import java.util.List;

public class CMVistaUserPreferenceDataSourceService extends AbstractVistaImagingDataSourceService implements VistaUserPreferenceDataSourceSpi
{
	/**
	 * Protocol identifier this source makes public to callers.
	 */
	public static final String SUPPORTED_PROTOCOL = "cm";
	
	public CMVistaUserPreferenceDataSourceService(ResolvedArtifactSource resolvedArtifactSource, String protocol) 
	{
		super(resolvedArtifactSource, protocol);
	}
	
	/**
	 * Static factory that only calls the constructor; it sets nothing else up.
	 */
	public static CMVistaUserPreferenceDataSourceService create(ResolvedArtifactSource resolvedArtifactSource, 
		String protocol) throws ConnectionException, UnsupportedProtocolException
	{
		return new CMVistaUserPreferenceDataSourceService(resolvedArtifactSource, protocol);
	}
	
	@Override
	public boolean isVersionCompatible() throws gov.va.med.imaging.core.interfaces.exceptions.SecurityException
	{
		// Answers true without consulting any remote version.
		return true;
	}

	@Override
	public List<String> getUserPreference(RoutingToken globalRoutingToken, String entity, String key)
			throws MethodException, ConnectionException {
		// This and the other three preference operations yield null for every argument, so callers
		// must check the result for null before using it.
		return null;
	}

	@Override
	public String postUserPreference(RoutingToken globalRoutingToken, String entity, String key, String value)
			throws MethodException, ConnectionException {
		return null;
	}

	@Override
	public String deleteUserPreference(RoutingToken globalRoutingToken, String entity, String key)
			throws MethodException, ConnectionException {
		return null;
	}

	@Override
	public List<String> getUserPreferenceKeys(RoutingToken globalRoutingToken, String userID)
			throws MethodException, ConnectionException {
		return null;
	}
}
