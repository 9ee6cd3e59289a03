/*
 * Serves patient artifact queries for the "cm" protocol. It reads the master configuration, may
 * force documents to be included, and hands the query to a CMPatientArtifactDataCollectionSupport
 * built in the constructor. The metadata ProxyServices are built on first use and kept in the
 * inherited cernerProxyServices field, so later queries reuse them. getProxy returns null; remote
 * work goes through the data collection support and the proxy services passed to it.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.PatientIdentifier;
import gov.va.med.RoutingToken;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.AbstractCernerProxyDataSourceService;
import gov.va.med.imaging.cerner.datasource.proxy.CernerProxyUtilities;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.PatientArtifactDataSourceSpi;
import gov.va.med.imaging.exchange.business.ArtifactResults;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;
import gov.va.med.imaging.proxy.services.ProxyServiceType;
import gov.va.med.imaging.proxy.services.ProxyServices;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMPatientArtifactDataSourceService
extends AbstractCernerProxyDataSourceService 
implements PatientArtifactDataSourceSpi 
{
	/**
	 * One logger shared by all instances, named after this class.
	 */
	private final static Logger logger = LogManager.getLogger(CMPatientArtifactDataSourceService.class);
	
	// Datasource version
	private final static String DATASOURCE_VERSION = "1";
	
	/**
	 * Protocol tag for this data source; it is not read inside this class.
	 */
	public final static String SUPPORTED_PROTOCOL = "cm"; 

	/**
	 * Created once per service instance in the constructor and reused for every
	 * getPatientArtifacts call.
	 */
	private CMPatientArtifactDataCollectionSupport dataCollectionSupport;
	
	public CMPatientArtifactDataSourceService(
			ResolvedArtifactSource resolvedArtifactSource, String protocol) {
		super(resolvedArtifactSource, protocol);
		this.dataCollectionSupport = new CMPatientArtifactDataCollectionSupport();
	}

	/**
	 * Every version is accepted; there is no check against the remote side.
	 */
	@Override
	public boolean isVersionCompatible() {
        return true;
	}

	@Override
	public ArtifactResults getPatientArtifacts(RoutingToken globalRoutingToken, 
			PatientIdentifier patientIdentifier, StudyFilter studyFilter, 
			StudyLoadLevel studyLoadLevel, boolean includeImages, 
			boolean includeDocuments)
	throws MethodException, ConnectionException 
	{	
		// The cast in getCernerConfiguration means a configuration of another type fails here with
		// ClassCastException.
		CernerMasterConfiguration cernerMasterConfig = getCernerConfiguration();
		CMDataSourceConfiguration cmDataSourceConfig = cernerMasterConfig.getCammConfiguration();
		
		if(logger.isDebugEnabled())
			logger.debug("CMPatientArtifactDataSourceService includeDocuments flag input:" + includeDocuments);
		
		// the configuration may force documents to be included
		if(cmDataSourceConfig.isIncludeDocumentsOverride())
		{
			// The override can only switch documents on: with the override off, the caller's flag
			// passes through unchanged, so false stays false.
			includeDocuments = true;
			if(logger.isDebugEnabled())
				logger.debug("CMPatientArtifactDataSourceService includeDocuments overriden with: " + includeDocuments);
		}
		
		// globalRoutingToken is not forwarded; the study source is always
		// CernerURNPayloadType.DEFAULT here, unlike the study-graph service, which takes it from
		// its filter.
		return dataCollectionSupport.getPatientStudies(
				cernerMasterConfig, 
				getResolvedArtifactSource(), 
				getProxyServices(),
				patientIdentifier,
				studyFilter, 
				studyLoadLevel, 
				includeImages, 
				includeDocuments,
				CernerURNPayloadType.DEFAULT);
	}
	
	/**
	 * Lazily creates the metadata ProxyServices for the configured Cerner site.
	 */
	protected ProxyServices getProxyServices()
	{
		// First call builds the services from the site number in the CAMM configuration; every
		// later call returns the cached object.
		if(cernerProxyServices == null) 
		{
			logger.debug("sitenumber: " + getCernerConfiguration().getCammConfiguration().getCernerSiteNumber());
			cernerProxyServices = CernerProxyUtilities.getProxyServices(
					getCernerConfiguration().getCammConfiguration(), 
					getCernerConfiguration().getCammConfiguration().getCernerSiteNumber(),
					getProxyName(),
					getDataSourceVersion(),
					ProxyServiceType.metadata);
		}
		return cernerProxyServices;
	}

	@Override
	protected ProxyServiceType getProxyServiceType() {
		return ProxyServiceType.metadata;
	}

	/**
	 * This name is passed to CernerProxyUtilities together with DATASOURCE_VERSION when the proxy
	 * services are built.
	 */
	@Override
	protected String getProxyName() {
		return "CAMM";
	}

	@Override
	protected String getDataSourceVersion() {
		return DATASOURCE_VERSION;
		}

	@Override
	protected Object getProxy() throws ConnectionException {
		return null;
	}

	@Override
	protected CernerMasterConfiguration getCernerConfiguration() {
		// Narrows the inherited configuration; a configuration that is not a
		// CernerMasterConfiguration throws ClassCastException.
		return (CernerMasterConfiguration) getConfiguration();
	}
}
