/*
 * Fills the presentation-state SPI for the "cm" protocol without storing or reading anything.
 * Write and delete calls report success by returning true, and read calls return null. Callers
 * therefore get no records back, and nothing they post is kept.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.presentation.state.PresentationStateRecord;
import gov.va.med.imaging.presentation.state.datasource.PresentationStateDataSourceSpi;

import java.util.List;

public class CMPresentationStateDataSourceService 
extends AbstractVersionableDataSource 
implements PresentationStateDataSourceSpi {

	public final static String SUPPORTED_PROTOCOL = "cm"; 
	
	public CMPresentationStateDataSourceService(
			ResolvedArtifactSource resolvedArtifactSource, String protocol) 
	{
		super(resolvedArtifactSource, protocol);
	}
	
	/**
	 * Every version is accepted, so this data source is never skipped for version reasons.
	 */
	@Override
	public boolean isVersionCompatible() throws gov.va.med.imaging.core.interfaces.exceptions.SecurityException {
        return true;
	}
	

	@Override
	public Boolean deletePSRecord(RoutingToken globalRoutingToken,
			PresentationStateRecord pStateRecord) throws MethodException,
			ConnectionException {
		// Reports success although no record is removed.
		return true;
	}

	@Override
	public List<PresentationStateRecord> getPSDetails(
			RoutingToken globalRoutingToken,
			List<PresentationStateRecord> pStateRecords)
			throws MethodException, ConnectionException {
		// Query methods return null rather than an empty list, so callers must check for null
		// before iterating.
		return null;
	}

	@Override
	public List<String> getStudyPSDetails(RoutingToken globalRoutingToken,
			String studyContext) throws MethodException, ConnectionException {
		return null;
	}

	@Override
	public List<PresentationStateRecord> getPSRecords(
			RoutingToken globalRoutingToken,
			PresentationStateRecord pStateRecord) throws MethodException,
			ConnectionException {
		return null;
	}

	@Override
	public Boolean postPSDetail(RoutingToken globalRoutingToken,
			PresentationStateRecord pStateRecord) throws MethodException,
			ConnectionException {
		// Reports success although the detail is not saved anywhere.
		return true;
	}

	@Override
	public Boolean postPSRecord(RoutingToken globalRoutingToken,
			PresentationStateRecord pStateRecord) throws MethodException,
			ConnectionException {
		return true;
	}

}
