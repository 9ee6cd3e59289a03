/*
 * Answers study-graph queries for the "cm" protocol. getPatientStudies wraps the StudyFilter in a
 * CernerStudyFilter, which supplies the image and document flags and the study source, and then
 * fetches ArtifactResults from a shared CMPatientArtifactDataCollectionSupport. It returns either
 * the whole study set or, when the filter names a study IEN, a set holding that one study.
 * getStudy builds a one-study filter, calls getPatientStudies at FULL load level and takes the
 * first study; getStudyReport builds on getStudy. Metadata proxy services are built on first use
 * and cached in the inherited cernerProxyServices field.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.PatientIdentifier;
import gov.va.med.RoutingToken;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.AbstractCernerProxyDataSourceService;
import gov.va.med.imaging.cerner.datasource.proxy.CernerProxyUtilities;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.StudyGraphDataSourceSpi;
import gov.va.med.imaging.exchange.business.ArtifactResults;
import gov.va.med.imaging.exchange.business.StoredStudyFilter;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;
import gov.va.med.imaging.proxy.services.ProxyServiceType;
import gov.va.med.imaging.proxy.services.ProxyServices;
import gov.va.med.imaging.vistadatasource.common.VistaCommonUtilities;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMStudyGraphDataSourceService
extends AbstractCernerProxyDataSourceService
implements StudyGraphDataSourceSpi
{
	private final static Logger logger = LogManager.getLogger(CMStudyGraphDataSourceService.class);
	
	// CAMM Datasource version
	private final static String DATASOURCE_VERSION = "1";

	/**
	 * Built once in the constructor and reused by every query on this instance.
	 */
	private CMPatientArtifactDataCollectionSupport dataCollectionSupport;

	public CMStudyGraphDataSourceService(
			ResolvedArtifactSource resolvedArtifactSource, String protocol) 
	{
		super(resolvedArtifactSource, protocol);
		this.dataCollectionSupport = new CMPatientArtifactDataCollectionSupport();
	}

	@Override
	public boolean isVersionCompatible() {
        return true;
	}

    @Override
    public StudySetResult getPatientStudies(RoutingToken globalRoutingToken, 
            PatientIdentifier patientIdentifier, StudyFilter filter, 
            StudyLoadLevel studyLoadLevel) 
    throws MethodException, ConnectionException 
    {
        // The images and documents flags and the study source come from this wrapper, not from the
        // method's arguments.
        CernerStudyFilter cernerStudyFilter = new CernerStudyFilter(filter);
        
        // CAMM - get the artifact results the studies are taken from
        ArtifactResults artifactResults =
                dataCollectionSupport.getPatientStudies(
                        getCernerConfiguration(), 
                        getResolvedArtifactSource(), 
                        getProxyServices(),
                        patientIdentifier,
                        filter, 
                        studyLoadLevel, 
                        cernerStudyFilter.isIncludeImages(), 
                        cernerStudyFilter.isIncludeDocuments(),
                        cernerStudyFilter.getStudySource());
     
    	// Stays null when the collection support returns no results.
    	StudySetResult result = null;		
		
    	if(artifactResults != null) 
    	{
    		// Take just the study set from the artifact results
    		if (filter != null && filter.isStudyIenSpecified())
            {
    			// The cast assumes the filter's study ID is a StudyURN; another type throws
    			// ClassCastException.
    			result = getStudyFromArtifactResults(artifactResults, (StudyURN)filter.getStudyId());
            }
            else
            {
            	result = artifactResults.getStudySetResult();
            }
    	}

		return result;
	}
	
	/**
	 * Scans the study set and returns the first study whose URN study ID equals the requested one,
	 * wrapped as a full result of one. For example, a request for ID "A" against studies "B", "A"
	 * returns a set holding only "A". The method returns null when no study matches or when there
	 * is no study set or artifact set.
	 */
	private StudySetResult getStudyFromArtifactResults(ArtifactResults artifactResults, StudyURN studyUrn) 
	{
		
		SortedSet<Study> studySet = new TreeSet<Study>();
		if ((artifactResults.getStudySetResult() != null) &&
	        (artifactResults.getStudySetResult().getArtifacts() != null))
		{
			for (Study study : artifactResults.getStudySetResult().getArtifacts())
			{
	    		String encodedStudyId = studyUrn.getStudyId();
	            // The match is exact String equality on the encoded study IDs.
	            if (study.getStudyUrn().getStudyId().equals(encodedStudyId))
	            {
	            	studySet.add(study);
	            	return StudySetResult.createFullResult(studySet);
	            }           
			}
		}
        return null;
	}

    @Override
    public Study getStudy(PatientIdentifier patientIdentifier,
            GlobalArtifactIdentifier studyId)
    throws MethodException, ConnectionException 
    {
        // Records the method name and version before any validation, so even a rejected call is
        // tagged.
        VistaCommonUtilities.setDataSourceMethodAndVersion("getStudy", getDataSourceVersion());

        // Only StudyURN identifiers are handled; any other type is reported as a
        // ConnectionException naming its class.
        if(! (studyId instanceof StudyURN))
        {
            throw new ConnectionException(getClass().getSimpleName() + " does not recognize GAI of type " + 
                    studyId.getClass().getName() + ".");
        }
        
        // A filter built from the study ID makes getPatientStudies take the single-study branch.
        StudyFilter filter = new StudyFilter(studyId);
        StudyLoadLevel studyLoadLevel = StudyLoadLevel.FULL;

        // The study identifier fills the routing-token position; getPatientStudies does not read
        // that argument.
        StudySetResult result = 
        		getPatientStudies(
        				studyId, 
        				patientIdentifier, 
        				filter, 
        				studyLoadLevel);
        
        // Null comes back when the collection support returns nothing or when no study matches the
        // requested ID.
        if (result == null)
        {
        	logger.error("Got null StudySetResult - this should NEVER happen!");
        	return null;
        }
        
        // first() picks the lowest by Study ordering, which is the single match after filtering.
        SortedSet<Study> studies = result.getArtifacts();    
        
    	if(studies != null && studies.size() > 0)
        	return studies.first();
        
        return null;
    }
    
    @Override
    public String getStudyReport(PatientIdentifier patientIdentifier,
            GlobalArtifactIdentifier studyId)
    throws MethodException, ConnectionException 
    {
        // The method tag is set to getStudyReport here, and getStudy then replaces it with its own
        // tag.
        VistaCommonUtilities.setDataSourceMethodAndVersion("getStudyReport", getDataSourceVersion());
        
        Study study = getStudy(patientIdentifier, studyId);
        
        // A missing study yields a null report instead of an exception.
        return study == null ? null : study.getRadiologyReport();
    }

	@Override
	public List<StoredStudyFilter> getStoredFilters(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		// No stored filters are served; callers get null, not an empty list.
		return null;
	}

	/**
	 * Lazily creates the metadata ProxyServices for the configured Cerner site.
	 */
	protected ProxyServices getProxyServices()
	{
		// The first call builds the services from the CAMM site number; every later call returns
		// the cached object.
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

	@Override
	protected String getProxyName() {
		// Passed to CernerProxyUtilities together with DATASOURCE_VERSION when the proxy services
		// are built.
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
		// Narrows the inherited configuration; a configuration of another type throws
		// ClassCastException.
		return (CernerMasterConfiguration) getConfiguration();
	}
}
