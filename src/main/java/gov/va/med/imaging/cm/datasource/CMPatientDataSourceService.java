/*
 * Answers patient lookups for the "cm" protocol. Two methods do real work: getPatientInformation
 * resolves a person ID through CMCommonUtilities and builds a Patient around it with fixed
 * demographic values, and getTreatingSites asks MVICommonUtil for the patient's sites. Both log
 * any failure and rethrow it as a ConnectionException. The constructor rejects any artifact source
 * that is not a ResolvedSite, which keeps the cast in getResolvedSite valid. The remaining SPI
 * methods make no remote call and return null or false.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.HealthSummaryURN;
import gov.va.med.PatientIdentifier;
import gov.va.med.RoutingToken;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.AbstractCernerDataSourceService;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.rest.proxy.CMCernerPersonId;
import gov.va.med.imaging.cm.util.CMCommonUtilities;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.PatientDataSourceSpi;
import gov.va.med.imaging.exchange.business.HealthSummaryType;
import gov.va.med.imaging.exchange.business.Patient;
import gov.va.med.imaging.exchange.business.PatientMeansTestResult;
import gov.va.med.imaging.exchange.business.PatientPhotoID;
import gov.va.med.imaging.exchange.business.PatientPhotoIDInformation;
import gov.va.med.imaging.exchange.business.PatientSensitiveValue;
import gov.va.med.imaging.exchange.business.ResolvedSite;
import gov.va.med.imaging.exchange.business.Site;
import gov.va.med.imaging.mvi.util.MVICommonUtil;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMPatientDataSourceService
extends AbstractCernerDataSourceService
implements PatientDataSourceSpi
{
	/**
	 * Created per instance from getClass(), so a subclass logs under its own name.
	 */
	private Logger logger;
	
	public final static String SUPPORTED_PROTOCOL = "cm"; 

	public CMPatientDataSourceService(ResolvedArtifactSource resolvedArtifactSource, String protocol) 
	{
		super(resolvedArtifactSource, protocol);
		this.logger = LogManager.getLogger(getClass());
        // This check runs after the superclass constructor, so the superclass has already seen the
        // source before a wrong type is rejected with UnsupportedOperationException.
        if( ! (resolvedArtifactSource instanceof ResolvedSite) )
        {
        	throw new UnsupportedOperationException("The artifact source must be an instance of ResolvedSite and it is a '" +
        			resolvedArtifactSource.getClass().getSimpleName() + "'.");
        }
	}
	
	/**
	 * The cast cannot fail for an instance that got through the constructor's ResolvedSite check.
	 */
	protected ResolvedSite getResolvedSite()
	{
		return (ResolvedSite)getResolvedArtifactSource();
	}
	
	protected Site getSite()
	{
		return getResolvedSite().getSite();
	}
	
	/**
	 * Every version is accepted without any remote check.
	 */
	@Override
	public boolean isVersionCompatible(){
        return true;
	}
	
	@Override
	protected String getDataSourceVersion() {
		return "1";
	}

	/**
	 * Only the patient identifier is used; globalRoutingToken is ignored.
	 */
	@Override
	public Patient getPatientInformation(RoutingToken globalRoutingToken, PatientIdentifier patientIdentifier)
	throws ConnectionException 
	{
		logger.info("getPatientInformation(" + patientIdentifier + ") " +
				"TransactionContext (" + TransactionContextFactory.get().getDisplayIdentity() + ").");
		
		try
		{
			
			// These fixed values fill every Patient built here: unknown sex, no birth date, DFN
			// "0", not sensitive, and SSN "n/a".
			final Patient.PatientSex patientSex = Patient.PatientSex.Unknown;
			final Date dob = null;
			final String dfn = "0";
			final Boolean sensitive = false;
			final String ssn = "n/a";
	
			// Use the MIL rest-client service to get a Cerner Person ID
			String icn = patientIdentifier.getValue();
	
			// The MIL settings are read only to build the debug log line below; the lookup itself
			// receives the whole configuration object.
			CMDataSourceConfiguration cmDataSourceConfiguration = 
					getCernerConfiguration().getCammConfiguration();
			
			logger.debug("getPatientInformation - get CernerPersonId: " + 
					cmDataSourceConfiguration.getMilProtocol() + "://" +
					cmDataSourceConfiguration.getMilServiceHost() + ":" +
					cmDataSourceConfiguration.getMilServicePort() + "/" +
					cmDataSourceConfiguration.getMilServicePath());
			
			// Any failure here, including a null result that then fails on getCernerPersonId,
			// lands in the outer catch and becomes a ConnectionException.
			CMCernerPersonId cernerPersonId = CMCommonUtilities.getCernerPersonId(
					cmDataSourceConfiguration, 
					getCernerConfiguration().getOauthConfiguration(), 
					icn);
			
			// The person ID is put into the display name. For example, ID 12345 produces the fixed
			// prefix followed by 12345.
			String name = "Cerner Person ID: " + cernerPersonId.getCernerPersonId();
			// With CAMM debug on, the EDIPI is added to the name; a failed EDIPI lookup is only
			// logged at debug level and does not stop the call.
			if(cmDataSourceConfiguration.isCammDebug())
			{
				String edipi = null;
				try {
					edipi = MVICommonUtil.getEdipi(icn);
				}
				catch(Exception e)
				{
					logger.debug(e.getMessage());
				}
	
				// If the lookup threw, edipi is still null and the name ends with "Edipi: null".
				name += ", Edipi: " + edipi;
			}
	
			// "cerner" marks the patient as coming from the Cerner source
			String veteranStatus = "cerner";
			// The ICN from the request is the patient ICN, and the veteran status is the fixed tag
			// set above.
			Patient patient = 
					Patient.create(name, icn, veteranStatus, patientSex, dob, ssn, dfn, sensitive);
			
			return patient;
		}
		catch(Exception ex)
		{
			// The cause is only logged; the thrown ConnectionException carries neither message nor
			// cause.
			logger.error("Exception getting Cerner PersonID", ex);
			throw new ConnectionException();
		}
	}

	@Override
	public List<String> getTreatingSites(RoutingToken globalRoutingToken, 
			PatientIdentifier patientIdentifier, boolean includeTrailingCharactersForSite200)
	throws MethodException, ConnectionException 
	{
		logger.info("getTreatingSites(" + patientIdentifier + ") " +
				"TransactionContext (" + TransactionContextFactory.get().getDisplayIdentity() + ").");
		
		try 
		{
			// Only the identifier value is used; includeTrailingCharactersForSite200 and the
			// routing token are ignored.
			String icn = patientIdentifier.getValue();
			List<String> sites = null;
			
			try 
			{
				// The list comes back exactly as MVICommonUtil returns it, including null.
				sites = MVICommonUtil.getTreatingSites(icn);
				logger.debug("getTreatingSites: " + sites);
				
				return sites;
			}
			catch(Exception ex)
			{
				logger.debug(ex.getMessage());
				// This exception is itself caught by the outer catch below, so it is logged at
				// error level and wrapped again with the same message.
				throw new ConnectionException(ex.getMessage());
			}
		}
		catch(Exception ex)
		{
			// Each failure reaches the caller as a new ConnectionException carrying the message of
			// the most recent exception.
			logger.error("Exception getTreatingSites", ex);
			throw new ConnectionException(ex.getMessage());
		}
	}
	
	@Override
	protected CernerMasterConfiguration getCernerConfiguration() {
		// Narrows the inherited configuration; a configuration of another type throws
		// ClassCastException.
		return (CernerMasterConfiguration) getConfiguration();
	}
	
	/**
	 * This method and the ones after it make no remote call; callers must handle a null result.
	 */
	@Override
	public InputStream getPatientIdentificationImage(PatientIdentifier patientIdentifier)
	throws MethodException, ConnectionException
	{
		return null;
	}
	
	@Override
	public PatientPhotoID getPatientPhotoIdentificationImage(PatientIdentifier patientIdentifier)
	throws MethodException, ConnectionException
	{
		return null;
	}

	@Override
	public InputStream getPatientIdentificationImage(RoutingToken globalRoutingToken, PatientIdentifier patientIdentifier)
	throws MethodException, ConnectionException
	{
		return null;
	}

	@Override
	public PatientPhotoIDInformation getPatientIdentificationImageInformation(RoutingToken globalRoutingToken,
			PatientIdentifier patientIdentifier) 
	throws MethodException, ConnectionException
	{
		return null;
	}

	@Override
	public List<HealthSummaryType> getHealthSummaryTypes(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		return null;
	}

	@Override
	public String getHealthSummary(HealthSummaryURN healthSummaryUrn, PatientIdentifier patientIdentifier)
	throws MethodException, ConnectionException
	{
		return null;
	}

	@Override
	public SortedSet<Patient> findPatients(RoutingToken globalRoutingToken, String searchName)
	throws MethodException, ConnectionException 
	{
		return null;
	}
	
	@Override
	public PatientMeansTestResult getPatientMeansTest(RoutingToken globalRoutingToken, PatientIdentifier patientIdentifier) 
	throws MethodException, ConnectionException 
	{
		return null;
	}

	@Override
	public PatientSensitiveValue getPatientSensitivityLevel(RoutingToken globalRoutingToken, PatientIdentifier patientIdentifier)
	throws MethodException, ConnectionException
	{
		return null;
	}

	/**
	 * No access is recorded, and false is returned to the caller.
	 */
	@Override
	public boolean logPatientSensitiveAccess(RoutingToken globalRoutingToken, PatientIdentifier patientIdentifier)
	throws MethodException, ConnectionException
	{
		return false;
	}
}
