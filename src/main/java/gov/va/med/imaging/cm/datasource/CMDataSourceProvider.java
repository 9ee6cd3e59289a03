/*
 * Registers this provider's data-source services and, on first construction, loads, completes and
 * re-saves the shared Cerner, Oauth, MVI, Oauth2, FHIR, CCL and Cerner web-service configurations,
 * then loads the MVI site white-list. The constructor first fills the per-instance service set
 * with SPI-to-implementor mappings. It then enters a class-wide lock and, only while the static
 * configuration is null, reads each configuration file in a fixed order. Where a timeout is zero
 * it derives one, and it stores a file again when a secret field is not yet encrypted or a value
 * was derived. The static getters expose that shared result to other code. The command-line main
 * writes all six configuration files from "-name value" arguments, so their contents are what the
 * constructor reads later.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.imaging.cerner.datasource.webservices.v1.CernerWebServicesMetaDataSourceServiceV1;
import gov.va.med.imaging.cm.configuration.CCLDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CMWebServicesDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.configuration.FHIRConfiguration;
import gov.va.med.imaging.cm.configuration.MVIConfiguration;
import gov.va.med.imaging.cm.configuration.Oauth2Configuration;
import gov.va.med.imaging.cm.configuration.OauthConfiguration;
import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;
import gov.va.med.imaging.datasource.ImageAccessLoggingSpi;
import gov.va.med.imaging.datasource.ImageAnnotationDataSourceSpi;
import gov.va.med.imaging.datasource.ImageDataSourceSpi;
import gov.va.med.imaging.datasource.PatientArtifactDataSourceSpi;
import gov.va.med.imaging.datasource.PatientDataSourceSpi;
import gov.va.med.imaging.datasource.Provider;
import gov.va.med.imaging.datasource.ProviderConfiguration;
import gov.va.med.imaging.datasource.ProviderService;
import gov.va.med.imaging.datasource.StudyGraphDataSourceSpi;
import gov.va.med.imaging.datasource.UserDataSourceSpi;
import gov.va.med.imaging.datasource.VistaRadDataSourceSpi;
import gov.va.med.imaging.datasource.VistaRadImageDataSourceSpi;
import gov.va.med.imaging.mvi.proxy.MVIjaxbContext;
import gov.va.med.imaging.mvi.util.MVICommonUtil;
import gov.va.med.imaging.presentation.state.datasource.PresentationStateDataSourceSpi;
import gov.va.med.imaging.viewer.datasource.ViewerImagingDataSourceSpi;
import gov.va.med.imaging.vistaUserPreference.datasource.VistaUserPreferenceDataSourceSpi;

import java.io.IOException;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hl7.v3.PRPAIN201309UV02;

/**
 * Each instance holds its own service set, but all instances share the single static
 * configuration, which only the first construction loads.
 */
public class CMDataSourceProvider extends Provider
{
	private static final long serialVersionUID = -2475000375594375682L;

	/**
	 * Doubles as the name of the CM configuration file: the public constructor passes it as
	 * providerName for loading, and main stores under the same name and version, so main writes
	 * the file the constructor reads.
	 */
	public final static String PROVIDER_NAME = "CMDataSourceProvider";
	public static final double PROVIDER_VERSION = 1.0;
	// Just a description string describing the provider.
	private static final String PROVIDER_INFO = "Implements: \nCerner Services.";

	/**
	 * Derives a connection timeout as a third of the matching metadata or read timeout, using
	 * integer division; for example 10000 gives 3333 and 10004 gives 3334.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT_DIVISOR = 3;
	private static final Logger logger = LogManager.getLogger(CMDataSourceProvider.class);

	/**
	 * Shared by every instance; it is assigned once inside the class lock in the constructor, and
	 * the static and instance getters read it without that lock. It stays null until the first
	 * constructor reaches the loading block.
	 */
	private static CernerMasterConfiguration configuration = null;

	/**
	 * A TreeSet keeps the registrations in their natural order, and a registration that compares
	 * equal to one already present is not added a second time.
	 */
	private final SortedSet<ProviderService> services = new TreeSet<ProviderService>();

	/**
	 * The public no-argument constructor uses the class constants, so every instance created this
	 * way loads the configuration file named by PROVIDER_NAME.
	 */
	public CMDataSourceProvider()
	{
		this(PROVIDER_NAME, PROVIDER_VERSION, PROVIDER_INFO);
	}

	/**
	 * Registers all services before touching the configuration, so the returned service set is
	 * complete even when configuration loading returns early or fails.
	 */
	private CMDataSourceProvider(String providerName, double providerVersion, String providerInfo) {

		super(providerName, providerVersion, providerInfo);

		logger.debug("CMDataSourceProvider adding provider services");

		// Each registration ties one SPI interface to its implementing class under data source
		// type "cm" with priority 1.0; the provider argument links the service back to this
		// instance.
		services.add(
				new ProviderService(
						this, 							        // Provider
						PatientDataSourceSpi.class, 			// itemClass
						"cm",							        // dataSourceType
						1.0f, 									// priority
						CMPatientDataSourceService.class)); 	// implementorClass
		services.add(
				new ProviderService(
						this, 							        // Provider
						PatientArtifactDataSourceSpi.class, 			// itemClass
						"cm",							        // dataSourceType
						1.0f, 									// priority
						CMPatientArtifactDataSourceService.class)); 	// implementorClass
		services.add(
				new ProviderService(
						this, 							        // Provider
						StudyGraphDataSourceSpi.class, 			// itemClass
						"cm",							        // dataSourceType
						1.0f, 									// priority
						CMStudyGraphDataSourceService.class)); 	// implementorClass
		services.add(
				new ProviderService(
						this,										// Provider
						ImageDataSourceSpi.class,					// itemClass
						"cm",										// dataSourceType
						1.0f, 										// priority
						CMImageDataSourceService.class)); 			// implementorClass
		services.add(
				new ProviderService(
						this,										// Provider
						UserDataSourceSpi.class,					// itemClass
						"cm",										// dataSourceType
						1.0f, 										// priority
						CMUserDataSourceService.class)); 			// implementorClass
		services.add(
				new ProviderService(
						this,										// Provider
						ImageAccessLoggingSpi.class,				// itemClass
						"cm",										// dataSourceType
						1.0f, 										// priority
						CMImageAccessLoggingDataSourceService.class)); 	// implementorClass
		services.add(
				new ProviderService(
						this,										// Provider
						PresentationStateDataSourceSpi.class,				// itemClass
						"cm",										// dataSourceType
						1.0f, 										// priority
						CMPresentationStateDataSourceService.class)); 	// implementorClass
		services.add(
				new ProviderService(							// Add this to the CMDataSourceProvider's ProviderServices
						this,									// Provider
						ViewerImagingDataSourceSpi.class, 		// itemClass
						"cm",									// dataSourceType
						1.0f, 									// priority
						CMViewerImagingDataSourceService.class)); 	// implementorClass
		services.add(
				new ProviderService(							// Add this to the CMDataSourceProvider's ProviderServices
						this, 									// Provider
						ImageAnnotationDataSourceSpi.class,		// itemClass
						"cm",									// dataSourceType
						1.0f, 									// priority
						CMImageAnnotationDataSourceService.class)); 	// implementorClass
		services.add(
				new ProviderService(
						this,										// Provider
						VistaRadDataSourceSpi.class,					// itemClass
						"cm",										// dataSourceType
						1.0f, 										// priority
						CMVistaRadDataSourceService.class)); 			// implementorClass
		services.add(
				new ProviderService(
						this, 									// Provider
						VistaRadImageDataSourceSpi.class, 		// itemClass
						"cm",									// dataSourceType
						1.0f, 									// priority
						CMVistaRadImageDataSourceService.class)); // implementorClass
		services.add(
				new ProviderService(
						this,										// Provider
						VistaUserPreferenceDataSourceSpi.class,				// itemClass
						"cm",										// dataSourceType
						1.0f, 										// priority
						CMVistaUserPreferenceDataSourceService.class)); 	// implementorClass
		// This last registration maps the CM services meta SPI to an implementor class from the
		// Cerner web-services package rather than a CM class.
		services.add(
				new ProviderService(
						this, 										 // Provider
						CMServicesMetaDataSourceSpi.class, 				// itemClass
						"cm", 										 // dataSourceType
						1.0f, 										 // priority
						CernerWebServicesMetaDataSourceServiceV1.class)); // implementorClass

		
		
		// Only instantiate a new configuration if it is not yet loaded
		synchronized (CMDataSourceProvider.class)
		{
			// The object is assigned before any file is read, so after an early return or a caught
			// exception it remains non-null and only partly filled. Every later construction then
			// skips loading entirely.
			if(configuration == null)
			{
				boolean storeCM;
				configuration = new CernerMasterConfiguration();

				try
				{
					storeCM = false;
					logger.debug("Load CM Configuration.");
					ProviderConfiguration cammProviderConfiguration = new ProviderConfiguration(providerName, providerVersion);
					// A file that deserializes to some other type fails this cast with a
					// ClassCastException, which the handler after the try block logs.
					CMDataSourceConfiguration cmConfiguration = (CMDataSourceConfiguration)cammProviderConfiguration.loadConfiguration();
					if(cmConfiguration == null)
					{
						logger.error("Unable to load CM configuration");
						// This return leaves both the lock and the constructor; the services are
						// already registered, and no configuration after CM is loaded.
						return;
					}
					
					// Set to be encrypted in the config file if they are not already
					if( !cmConfiguration.getCammServicePwd().isEncrypted() || !cmConfiguration.getKeystorePwd().isEncrypted()
							|| !cmConfiguration.getTruststorePwd().isEncrypted() || !cmConfiguration.getSmbPhrase().isEncrypted())
					{
						storeCM = true;
					}
					
					// set value
					if(cmConfiguration.getCammConnectionTimeoutMs() == 0)
					{
						// Only a zero connection timeout is replaced, derived from the metadata
						// timeout; for example, a metadata timeout of 9000 gives 3000. A nonzero
						// value in the file is kept as it is.
						cmConfiguration.setCammConnectionTimeoutMs(cmConfiguration.getCammMetadataTimeoutMs() / DEFAULT_CONNECTION_TIMEOUT_DIVISOR);
						storeCM = true;
						
					}
					
					if(storeCM)
					{
						// This writes the whole object, including any derived timeout, back to the
						// same file that loadConfiguration read.
						cammProviderConfiguration.store(cmConfiguration);
					}
					
					configuration.setCammConfiguration(cmConfiguration);
					
					// The flag is reset before each configuration, so each file is rewritten only
					// for its own reasons.
					storeCM = false;
					logger.debug("Load Oauth Configuration.");
					ProviderConfiguration oauthProviderConfiguration = new ProviderConfiguration("OauthConfiguration", 1.0);
					OauthConfiguration oauthConfiguration = (OauthConfiguration)oauthProviderConfiguration.loadConfiguration();
					if(oauthConfiguration == null)
					{
						logger.error("Unable to load Oauth configuration");
						return;
					}
					
					// Set to be encrypted in the config file if they are not already
					if( !oauthConfiguration.getOauthPwd().isEncrypted())
					{
						storeCM = true;
					}
					
					// set value
					oauthConfiguration.setCertAlias(cmConfiguration.getCertAlias());
					// The cert alias and the keystore and truststore settings are copied from the
					// CM configuration on every load, so CM has to be loaded first. These copies
					// do not set the store flag, so they reach the Oauth file only when some other
					// condition triggers a store.
					oauthConfiguration.setKeystoreFilename(cmConfiguration.getKeystoreUrl());
					oauthConfiguration.setKeystoreInphrase(cmConfiguration.getKeystorePwd().getValue());
					oauthConfiguration.setTruststoreFilename(cmConfiguration.getTruststoreUrl());
					oauthConfiguration.setTruststoreInphrase(cmConfiguration.getTruststorePwd().getValue());
					
					// The Oauth timeouts come from the CM mil metadata timeout, not from an Oauth
					// field: a zero read timeout becomes that value and a zero connection timeout
					// becomes a third of it. For example, 10001 gives a read timeout of 10001 and
					// a connection timeout of 3333.
					int milMetaDataTimeOutMs = cmConfiguration.getMilMetadataTimeoutMs();
					if (oauthConfiguration.getOauthReadTimeoutMs() == 0)
					{
						oauthConfiguration.setOauthReadTimeoutMs(milMetaDataTimeOutMs);
						storeCM = true;
					}
					
					if(oauthConfiguration.getOauthConnectionTimeoutMs() == 0)
					{
						oauthConfiguration.setOauthConnectionTimeoutMs(milMetaDataTimeOutMs / DEFAULT_CONNECTION_TIMEOUT_DIVISOR);
						storeCM = true;
					}
					
					if(storeCM)
					{
						oauthProviderConfiguration.store(oauthConfiguration);
					}
					
					configuration.setOauthConfiguration(oauthConfiguration);

					// Check if MVIConfiguration is already encrypted.
					// If not, store it so the passwords get encrypted.
					logger.debug("Load MVI Configuration.");
					ProviderConfiguration mviProviderConfiguration = new ProviderConfiguration("MVIConfiguration", 1.0);
					MVIConfiguration mviConfiguration = (MVIConfiguration)mviProviderConfiguration.loadConfiguration();
					
					if(mviConfiguration == null)
					{
						logger.error("Unable to load MVI configuration");
						return;
					}
					// MVI has no derived timeouts, so its file is stored again only when a store
					// password is not yet encrypted.
					if(!mviConfiguration.getKeystorePwd().isEncrypted() || !mviConfiguration.getTruststorePwd().isEncrypted())
					{
						mviProviderConfiguration.store(mviConfiguration);
					}
					
					configuration.setMVIConfiguration(mviConfiguration);

					// Check if Oauth2Configuration is already encrypted.
					// If not, store it so the credentials get encrypted.
					logger.debug("Load Oauth2 Configuration.");
					storeCM = false;
					ProviderConfiguration oauth2ProviderConfiguration = new ProviderConfiguration("Oauth2Configuration", 1.0);
					Oauth2Configuration oauth2Configuration = (Oauth2Configuration)oauth2ProviderConfiguration.loadConfiguration();
					if(oauth2Configuration == null)
					{
						logger.error("Unable to load Oauth2 configuration");
						return;
					}
					// store new Oauth2Config file with encrypted credentials
					if(!oauth2Configuration.getBasicAuthUsername().isEncrypted() || !oauth2Configuration.getBasicAuthInPhrase().isEncrypted())
					{
						storeCM = true;
					}
					
					// Oauth2 follows the same pattern; for example, a metadata timeout of 10002
					// gives a connection timeout of 3334.
					if(oauth2Configuration.getConnectionTimeoutMs() == 0)
					{
						oauth2Configuration.setConnectionTimeoutMs(oauth2Configuration.getMetaDataTimeoutMs() / DEFAULT_CONNECTION_TIMEOUT_DIVISOR);
						storeCM = true;
					}
					
					if(storeCM)
					{
						oauth2ProviderConfiguration.store(oauth2Configuration);
					}
					
					configuration.setOauth2Configuration(oauth2Configuration);

					// Check if FHIRConfiguration is already encrypted.
					// If not, store it so the passwords get encrypted.
					logger.debug("Load FHIR Configuration.");
					storeCM = false;
					ProviderConfiguration fhirProviderConfiguration = new ProviderConfiguration("FHIRConfiguration", 1.0);
					FHIRConfiguration fhirConfiguration = (FHIRConfiguration)fhirProviderConfiguration.loadConfiguration();
					if(fhirConfiguration == null)
					{
						logger.error("Unable to load FHIR configuration");
						return;
					}
					// store new FhirConfig file with encrypted passwords
					if(!fhirConfiguration.getFhirKeystoreInPhrase().isEncrypted() || !fhirConfiguration.getFhirTruststoreInPhrase().isEncrypted())
					{
						storeCM = true;
					}
					
					// For example, a FHIR metadata timeout of 20000 gives a connection timeout of
					// 6666.
					if(fhirConfiguration.getConnectionTimeoutMs() == 0)
					{
						fhirConfiguration.setConnectionTimeoutMs(fhirConfiguration.getMetaDataTimeoutMs() / DEFAULT_CONNECTION_TIMEOUT_DIVISOR);
						storeCM = true;
					}
					
					if(storeCM)
					{
						fhirProviderConfiguration.store(fhirConfiguration);
					}
					
					configuration.setFHIRConfiguration(fhirConfiguration);
					
					// Check if CCLDataSourceConfiguration is already encrypted.
					// If not, store it so the credentials get encrypted.
					logger.debug("Load CCL Configuration.");
					storeCM = false;
					ProviderConfiguration cclProviderConfiguration = new ProviderConfiguration("CCLDataSourceConfiguration", 1.0);
					CCLDataSourceConfiguration cclConfiguration = (CCLDataSourceConfiguration)cclProviderConfiguration.loadConfiguration();
					if(cclConfiguration == null)
					{
						logger.error("Unable to load CCL configuration");
						return;
					}
					
					if(!cclConfiguration.getKeystorePwd().isEncrypted() || !cclConfiguration.getTruststorePwd().isEncrypted()
							|| !cclConfiguration.getCclServiceUser().isEncrypted() || !cclConfiguration.getCclServicePwd().isEncrypted())
					{
						storeCM = true;
					}
					
					// The CCL check covers the service user as well as the passwords; a metadata
					// timeout of 10003 gives 3334.
					if(cclConfiguration.getCclConnectionTimeoutMs() == 0)
					{
						cclConfiguration.setCclConnectionTimeoutMs(cclConfiguration.getCclMetadataTimeoutMs() / DEFAULT_CONNECTION_TIMEOUT_DIVISOR);
						storeCM = true;
					}
					
					if(storeCM)
					{
						cclProviderConfiguration.store(cclConfiguration);
					}
					
					configuration.setCCLConfiguration(cclConfiguration);
					
					// Check if CmWebServicesDataSourceConfiguration is already encrypted.
					// If not, store it so the credentials get encrypted.
					logger.debug("Load Cerner WebServices DataSource Configuration.");
					storeCM = false;
					ProviderConfiguration cmWSProviderConfiguration = new ProviderConfiguration("CMWebServicesDataSourceConfiguration", 1.0);
					CMWebServicesDataSourceConfiguration cmWSConfiguration = (CMWebServicesDataSourceConfiguration)cmWSProviderConfiguration.loadConfiguration();
					if(cmWSConfiguration == null)
					{
						logger.error("Unable to load CMWS configuration");
						return;
					}
					
					// store new CMWS config file with encrypted credentials
					if(!cmWSConfiguration.getCernerServiceUser().isEncrypted() || !cmWSConfiguration.getCernerServicePhrase().isEncrypted()
							|| !cmWSConfiguration.getKeystorePhrase().isEncrypted() || !cmWSConfiguration.getTruststorePhrase().isEncrypted())
					{
						storeCM = true;
					}
					
					// For example, a Cerner timeout of 10004 gives a connection timeout of 3334.
					if(cmWSConfiguration.getCernerConnectionTimeoutMs() == 0)
					{
						cmWSConfiguration.setCernerConnectionTimeoutMs(cmWSConfiguration.getCernerTimeoutMs() / DEFAULT_CONNECTION_TIMEOUT_DIVISOR);
						storeCM = true;
					}
					
					if(storeCM)
					{
						cmWSProviderConfiguration.store(cmWSConfiguration);
					}
					
					configuration.setCMWebServicesDataSourceConfiguration(cmWSConfiguration);
					

					logger.debug("Load MVI Sites White-List.");
					// The white-list is loaded only after all six configurations have loaded, and
					// a null result returns before the system properties are set.
					MVICommonUtil.loadWhiteList();
					if(MVICommonUtil.getWhiteList() == null)
					{
						logger.error("Unable to load MVI Sites White-List");
						return;
					}
					
					logger.debug("cernerSiteNumber: " + cmConfiguration.getCernerSiteNumber());
					// Publishing the site number as a system property makes it visible JVM-wide;
					// setProperty refuses a null value, so a file without a site number publishes none.
					if(cmConfiguration.getCernerSiteNumber() != null)
						System.setProperty("cernerSiteNumber", cmConfiguration.getCernerSiteNumber() );
					// Set to "true" without any check whenever loading gets this far, which only
					// the first successful construction does.
					System.setProperty("museDisabled", "true");

					// Called last, and only when every earlier step succeeded; its return value is
					// not used.
					MVIjaxbContext.getHandle();

				}
				catch(ClassCastException ccX)
				{
					// Both handlers only log; the shared configuration keeps whatever was set
					// before the failure. Unchecked exceptions other than ClassCastException are
					// not caught here and leave the constructor.
					logger.error("CMDataSourceProvider configuration NOT loaded.",ccX );
				}
				catch(IOException e)
				{
					logger.error("CMDataSourceProvider configuration NOT loaded.",e );
				}
			}
		}
	}

	@Override
	public SortedSet<ProviderService> getServices() {

		// Returns a read-only view backed by the instance's set, so callers cannot add or remove
		// registrations.
		return Collections.unmodifiableSortedSet(services);
	}

	@Override
	protected CernerMasterConfiguration getInstanceConfiguration() {
		// Returns the shared object, which is null before any construction and may be only partly
		// filled if loading stopped early.
		return configuration;
	}

	//Note this returns the CM configuration only
	public static CMDataSourceConfiguration getCernerConfiguration()
	{
		// Returns null only when no constructor has reached the loading block yet. Otherwise it
		// returns the CM part held by the master object, which this class never sets if the CM
		// file failed to load.
		if( configuration == null ){
			logger.info("No cernerConfiguration. VIX will not retrieve Cerner data");
			return null;
		}
		return configuration.getCammConfiguration();
	}

	/**
	 *  Create the configurations and store them in files.
	 *  Arguments are given as "-name value" pairs, for example:
	 *   -cernerSiteNumber <number> -cammServiceHost <host>
	 *
	 * @param argv Command line arguments
	 */
	public static void main(String[] argv) {

		// Cerner configuration variables
		String cernerSiteNumber = null;
		String cernerSiteAbbr = null;

		String cammProtocol = null;
		String cammHttpProtocol = "https";
		String cammServiceHost = null;
		String cammServicePort = "443";
		int cammMetadataTimeoutMs = 10000;
		// Computed once from the 10000 default, giving 3333, so a later -cammMetadataTimeoutMs
		// does not change it; only -cammConnectionTimeoutMs does.
		int cammConnectionTimeoutMs = cammMetadataTimeoutMs / DEFAULT_CONNECTION_TIMEOUT_DIVISOR;
		String cammServicePath = null;
		String cammServiceUser = null;
		String cammServicePwd = null;
		
		String milProtocol = null;
		String milHttpProtocol = "https";
		String milServiceHost = null;
		String milServicePort = "443";		
		String milServicePath = null;
		// Also feeds both Oauth timeouts, which are computed after parsing, so an argument here
		// changes them; for example, -milMetadataTimeoutMs 9000 gives 3000 and 9000.
		int milMetadataTimeoutMs = 10001;
		// Held as strings and parsed only when the CM configuration is created, after every
		// argument has been read.
		String aliasPoolId = "683996";
		String aliasTypeId = "10";

		String certAlias = null;
		String keystoreUrl = null;
		String keystorePwd = null;
		String truststoreUrl = null;
		String truststorePwd = null;
	
		String oauthVersion = null;
		String oauthSignatureMethod = null;
		String oauthConsumerKey = null;
		String oauthConsumerSecret = null;
		String oauthRequestUrl = null;
		String oauthAccessUrl = null;
		String oauthAuthorizeUrl = null;
		String oauthDomain = null;
		String oauthUser = null;
		String oauthPwd = null;
		
		
		String cammDebug = "false";
		String cammDisplay = null;
		String cammDocumentTypeKey = null;
		String cammNoteFormat = null;
		String cammAction = null;
		String cammStatus = null;
		String cammCreateNoteUri = null;
		String cammIngestImageUri = null;
		String cammVersionUri = null;
		String cammHealthUri = null;
		String cammExpectedArtifactName = null;
		String cammExpectedVersion = null;
		String cdaStylesheet = "cda.xsl";
		String cernerContentType = null;
		
		// MVI Sites Configuration variables
		String mviRequestRoot = null;
		String mviRequestSenderId = null;
		String mviServiceHttpProtocol = "https";
		String mviServiceHost = null;
		String mviServicePort = "443";		
		String mviServicePath = null;
		String mviKeystoreUrl = null;
		String mviKeystorePwd = null;
		String mviTruststoreUrl = null;
		String mviTruststorePwd = null;

		// Oauth2 configuration variables
		String oauth2AccessTokenUrl = null;
		String oauth2RefreshTokenUrl = null;
		String oauth2BasicAuthUsername = null;
		String oauth2BasicAuthInPhrase = null;		
		// Divided only when Oauth2 is created, so an argument applies to both timeouts; the
		// default 10002 gives 3334.
		int oauth2MetaDataTimeoutMs = 10002;

		// FHIR configuration variables
		String fhirServiceHttpProtocol = "https";
		String fhirServiceHost = null;
		String fhirServicePort = "443";		
		String fhirServicePath = null;
		String fhirServiceDiagReportPath = null;
		int fhirDocRefPageItemsCount = 100;
		int fhirDiagRptPageItemsCount = 100;
		int fhirMetadataTimeoutMs = 20000;
		// Like the CAMM value, this is fixed at 6666 from the default, so it changes only through
		// -fhirConnectionTimeoutMs.
		int fhirConnectionTimeoutMs = fhirMetadataTimeoutMs / DEFAULT_CONNECTION_TIMEOUT_DIVISOR;
		
		// CCl configuration variables
		String cclUrlProtocol = "https";
		String cclServiceHost = null;
		String cclServicePort = "443";
		String cclServicePath = null;
		String nonDicomCclServicePath = null;
		String cclServiceUser = null;
		String cclServicePwd = null;
		int cclMetadataTimeoutMs = 10003;
		// 10003 / 3 gives 3334 ms; a -cclConnectionTimeoutMs argument is passed through as given.
		int cclConnectionTimeoutMs = cclMetadataTimeoutMs / DEFAULT_CONNECTION_TIMEOUT_DIVISOR;

		// Cerner CM Web Services Data Source configuration variables
		String cernerProtocol = null;
		String cernerUrlProtocol = null;
		String cernerServiceHost = null;
		String cernerServicePort = "443";		
		String cernerServiceUser = null;
		String cernerServicePhrase = null;
		String cernerVersionPath = null;
		String cernerExpectedArtifactName = null;
		String cernerHealthPath = null;
		String cernerDicomObjectPath = null;
		String cernerServicePath = null;
		String cernerStudyAttributesPath = null;
		String cernerExpectedVersion = null;
		String cernerThumbnailPath = null;
		int cernerTimeoutMs = 10004;
		// Fixed at 3334 from the default, so it changes only through -cernerConnectionTimeoutMs.
		int cernerConnectionTimeoutMs = cernerTimeoutMs / DEFAULT_CONNECTION_TIMEOUT_DIVISOR;
		String cernerDeviceId = null;
		String loadEquipment = "true";
		String loadInstance = "true";
		String loadSeriesBase = "true";
		String loadSeriesSummary = "true";
		String loadStudySummary = "true";
		
		String preferLocalCache = "false";
		
		String clusterCacheNode = null;
    	String clusterNodeUser = null;
    	String clusterNodeInPhrase = null;
		
		String mviGetCorrespondingIDsRequest;
		// The default corresponding-IDs request is built and turned into XML before the try block,
		// so a failure here is not caught by the handler below and leaves main.
		PRPAIN201309UV02 req = MVIConfiguration.getCorrespondingIdsDefault();
		mviGetCorrespondingIDsRequest = MVIjaxbContext.getHandle().to1309XmlString(req);
		String includeDocumentsOverride = "false";
		
		try
		{
			// A known flag consumes the following argument as its value. An unknown flag consumes
			// nothing, so "-foo bar" logs a warning for "-foo" and then another for "bar".
			for(int i = 0; i < argv.length; ++i)
			{
				// Each flag is echoed to standard output; a known flag's value is taken by argv[++i]
				// and is not echoed.
				System.out.println("arg[" + i + "] = " + argv[i]);
				// Flags are matched case-sensitively, and when a flag is repeated the last value
				// wins.
				if("-cernerSiteNumber".equals(argv[i])) cernerSiteNumber = argv[++i];
				else if("-cernerSiteAbbr".equals(argv[i])) cernerSiteAbbr = argv[++i];
				
				else if("-cammProtocol".equals(argv[i])) cammProtocol = argv[++i];
				else if("-cammHttpProtocol".equals(argv[i])) cammHttpProtocol = argv[++i];
				else if("-cammServiceHost".equals(argv[i])) cammServiceHost = argv[++i];
				else if("-cammServicePort".equals(argv[i])) cammServicePort = argv[++i];
				else if("-cammConnectionTimeoutMs".equals(argv[i])) cammConnectionTimeoutMs = Integer.parseInt(argv[++i]);
				else if("-cammMetadataTimeoutMs".equals(argv[i])) cammMetadataTimeoutMs = Integer.parseInt(argv[++i]);
				else if("-cammBasicAuthServicePath".equals(argv[i])) cammServicePath = argv[++i];
				else if("-cammBasicAuthServiceUser".equals(argv[i])) cammServiceUser = argv[++i];
				else if("-cammBasicAuthServicePwd".equals(argv[i])) cammServicePwd = argv[++i];

				else if("-certAlias".equals(argv[i])) certAlias = argv[++i];
				else if("-keystoreUrl".equals(argv[i])) keystoreUrl = argv[++i];
				else if("-keystorePwd".equals(argv[i])) keystorePwd = argv[++i];
				else if("-truststoreUrl".equals(argv[i])) truststoreUrl = argv[++i];
				else if("-truststorePwd".equals(argv[i])) truststorePwd = argv[++i];

				else if("-cammDebug".equals(argv[i])) cammDebug = argv[++i];
				else if("-cammDisplay".equals(argv[i])) cammDisplay = argv[++i];
				else if("-cammDocumentTypeKey".equals(argv[i])) cammDocumentTypeKey = argv[++i];
				else if("-cammNoteFormat".equals(argv[i])) cammNoteFormat = argv[++i];
				else if("-cammAction".equals(argv[i])) cammAction = argv[++i];
				else if("-cammStatus".equals(argv[i])) cammStatus = argv[++i];
				else if("-cammCreateNoteUri".equals(argv[i])) cammCreateNoteUri = argv[++i];
				else if("-cammIngestImageUri".equals(argv[i])) cammIngestImageUri = argv[++i];
				else if("-cammVersionUri".equals(argv[i])) cammVersionUri = argv[++i];
				else if("-cammHealthUri".equals(argv[i])) cammHealthUri = argv[++i];
				else if("-cammExpectedArtifactName".equals(argv[i])) cammExpectedArtifactName = argv[++i];
				else if("-cammExpectedVersion".equals(argv[i])) cammExpectedVersion = argv[++i];
				else if("-cernerContentType".equals(argv[i])) cernerContentType = argv[++i];
				else if("-cdaStylesheet".equals(argv[i])) cdaStylesheet = argv[++i];

				else if("-aliasPoolId".equals(argv[i])) aliasPoolId = argv[++i];
				else if("-aliasTypeId".equals(argv[i])) aliasTypeId = argv[++i];

				else if("-milProtocol".equals(argv[i])) milProtocol = argv[++i];
				else if("-milHttpProtocol".equals(argv[i])) milHttpProtocol = argv[++i];
				else if("-milServiceHost".equals(argv[i])) milServiceHost = argv[++i];
				else if("-milServicePort".equals(argv[i])) milServicePort = argv[++i];
				else if("-milServicePath".equals(argv[i])) milServicePath = argv[++i];
				else if("-milMetadataTimeoutMs".equals(argv[i])) milMetadataTimeoutMs = Integer.parseInt(argv[++i]);

				else if("-oauthVersion".equals(argv[i])) oauthVersion = argv[++i];
				else if("-oauthSignatureMethod".equals(argv[i])) oauthSignatureMethod = argv[++i];
				else if("-oauthConsumerKey".equals(argv[i])) oauthConsumerKey = argv[++i];
				else if("-oauthConsumerSecret".equals(argv[i])) oauthConsumerSecret = argv[++i];
				else if("-oauthRequestUrl".equals(argv[i])) oauthRequestUrl = argv[++i];
				else if("-oauthAuthorizeUrl".equals(argv[i])) oauthAuthorizeUrl = argv[++i];
				else if("-oauthAccessUrl".equals(argv[i])) oauthAccessUrl = argv[++i];
				else if("-oauthAuthorizeDomain".equals(argv[i])) oauthDomain= argv[++i];
				else if("-oauthAuthorizeUser".equals(argv[i])) oauthUser = argv[++i];
				else if("-oauthAuthorizePwd".equals(argv[i])) oauthPwd = argv[++i];


				else if("-mviRequestRoot".equals(argv[i])) mviRequestRoot = argv[++i];
				else if("-mviRequestSenderId".equals(argv[i])) mviRequestSenderId = argv[++i];
				else if("-mviHttpProtocol".equals(argv[i])) mviServiceHttpProtocol = argv[++i];
				else if("-mviServiceHost".equals(argv[i])) mviServiceHost = argv[++i];
				else if("-mviServicePort".equals(argv[i])) mviServicePort = argv[++i];
				else if("-mviServicePath".equals(argv[i])) mviServicePath = argv[++i];
				else if("-mviKeystoreUrl".equals(argv[i])) mviKeystoreUrl = argv[++i];
				else if("-mviKeystorePwd".equals(argv[i])) mviKeystorePwd = argv[++i];
				else if("-mviTruststoreUrl".equals(argv[i])) mviTruststoreUrl = argv[++i];
				else if("-mviTruststorePwd".equals(argv[i])) mviTruststorePwd = argv[++i];

				else if("-oauth2AccessTokenUrl".equals(argv[i])) oauth2AccessTokenUrl = argv[++i];
				else if("-oauth2RefreshTokenUrl".equals(argv[i])) oauth2RefreshTokenUrl = argv[++i];
				else if("-oauth2BasicAuthUsername".equals(argv[i])) oauth2BasicAuthUsername = argv[++i];
				else if("-oauth2BasicAuthInPhrase".equals(argv[i])) oauth2BasicAuthInPhrase = argv[++i];
				else if("-oauth2MetaDataTimeoutMs".equals(argv[i])) oauth2MetaDataTimeoutMs = Integer.parseInt(argv[++i]);

				else if("-fhirHttpProtocol".equals(argv[i])) fhirServiceHttpProtocol = argv[++i];
				else if("-fhirServiceHost".equals(argv[i])) fhirServiceHost = argv[++i];
				else if("-fhirServicePort".equals(argv[i])) fhirServicePort = argv[++i];
				else if("-fhirServicePath".equals(argv[i])) fhirServicePath = argv[++i];
				else if("-fhirDiagReportPath".equals(argv[i])) fhirServiceDiagReportPath = argv[++i];
				else if("-fhirDocRefPageItemsCount".equals(argv[i])) fhirDocRefPageItemsCount = Integer.parseInt(argv[++i]);
				else if("-fhirDiagRptPageItemsCount".equals(argv[i])) fhirDiagRptPageItemsCount = Integer.parseInt(argv[++i]);
				else if("-fhirConnectionTimeoutMs".equals(argv[i])) fhirConnectionTimeoutMs = Integer.parseInt(argv[++i]);
				else if("-fhirMetadataTimeoutMs".equals(argv[i])) fhirMetadataTimeoutMs = Integer.parseInt(argv[++i]);
				
				else if("-cclUrlProtocol".equals(argv[i])) cclUrlProtocol = argv[++i];
				else if("-cclServiceHost".equals(argv[i])) cclServiceHost = argv[++i];
				else if("-cclServicePort".equals(argv[i])) cclServicePort = argv[++i];
				else if("-cclServicePath".equals(argv[i])) cclServicePath = argv[++i];
				else if("-nonDicomCclServicePath".equals(argv[i])) nonDicomCclServicePath = argv[++i];
				else if("-cclServiceUser".equals(argv[i])) cclServiceUser = argv[++i];
				else if("-cclServicePwd".equals(argv[i])) cclServicePwd = argv[++i];
				else if("-cclConnectionTimeoutMs".equals(argv[i])) cclConnectionTimeoutMs = Integer.parseInt(argv[++i]);
				else if("-cclMetadataTimeoutMs".equals(argv[i])) cclMetadataTimeoutMs = Integer.parseInt(argv[++i]);

				else if("-cernerProtocol".equals(argv[i])) cernerProtocol = argv[++i];
				else if("-cernerUrlProtocol".equals(argv[i])) cernerUrlProtocol = argv[++i];
				else if("-cernerServiceHost".equals(argv[i])) cernerServiceHost = argv[++i];
				else if("-cernerServicePort".equals(argv[i])) cernerServicePort = argv[++i];
				else if("-cernerServiceUser".equals(argv[i])) cernerServiceUser = argv[++i];
				else if("-cernerServicePhrase".equals(argv[i])) cernerServicePhrase = argv[++i];
				else if("-cernerExpectedArtifactName".equals(argv[i])) cernerExpectedArtifactName = argv[++i];
				else if("-cernerVersionPath".equals(argv[i])) cernerVersionPath = argv[++i];
				else if("-cernerHealthPath".equals(argv[i])) cernerHealthPath = argv[++i];
				else if("-cernerDicomObjectPath".equals(argv[i])) cernerDicomObjectPath = argv[++i];
				else if("-cernerServicePath".equals(argv[i])) cernerServicePath = argv[++i];
				else if("-cernerStudyAttributesPath".equals(argv[i])) cernerStudyAttributesPath = argv[++i];
				else if("-cernerExpectedVersion".equals(argv[i])) cernerExpectedVersion = argv[++i];
				else if("-cernerThumbnailPath".equals(argv[i])) cernerThumbnailPath = argv[++i];
				else if("-cernerConnectionTimeoutMs".equals(argv[i])) cernerConnectionTimeoutMs = Integer.parseInt(argv[++i]);
				else if("-cernerTimeoutMs".equals(argv[i])) cernerTimeoutMs = Integer.parseInt(argv[++i]);
				else if("-cernerDeviceId".equals(argv[i])) cernerDeviceId = argv[++i];
				else if("-loadEquipment".equals(argv[i])) loadEquipment = argv[++i];
				else if("-loadInstance".equals(argv[i])) loadInstance = argv[++i];
				else if("-loadSeriesBase".equals(argv[i])) loadSeriesBase = argv[++i];
				else if("-loadSeriesSummary".equals(argv[i])) loadSeriesSummary = argv[++i];
				else if("-loadStudySummary".equals(argv[i])) loadStudySummary = argv[++i]; 
				
				else if("-preferLocalCache".equals(argv[i])) preferLocalCache = argv[++i];

				else if("-clusterCacheNode".equals(argv[i])) clusterCacheNode = argv[++i];
		    	else if("-clusterNodeUser".equals(argv[i])) clusterNodeUser = argv[++i];
		    	else if("-clusterNodeInPhrase".equals(argv[i])) clusterNodeInPhrase = argv[++i];
		    	else if("-includeDocumentsOverride".equals(argv[i])) includeDocumentsOverride = argv[++i];

				else logger.warn("Main Argument [" + argv[i] + "] is not valid for CMDataSourceConfiguration file.");
			}

			// CM Data Source Configuration
			///////////////////////////////
			CMDataSourceConfiguration cmConfiguration = CMDataSourceConfiguration.create(
					cernerSiteNumber,
					cernerSiteAbbr,
					
					cammProtocol,
					cammHttpProtocol,
					cammServiceHost,
					Integer.parseInt(cammServicePort),
					cammConnectionTimeoutMs,
					cammMetadataTimeoutMs,
					cammServicePath,
					cammServiceUser,
					new EncryptedConfigurationPropertyAttributeString(cammServicePwd),
					
					milProtocol,
					milHttpProtocol,
					milServiceHost,
					Integer.parseInt(milServicePort),	
					milServicePath,					
					milMetadataTimeoutMs,
					Integer.parseInt(aliasPoolId), 
					Integer.parseInt(aliasTypeId),

					certAlias,
					keystoreUrl,
					new EncryptedConfigurationPropertyAttributeString(keystorePwd),
					truststoreUrl,
					new EncryptedConfigurationPropertyAttributeString(truststorePwd),
					Boolean.parseBoolean(cammDebug),
					cammDisplay,
					cammDocumentTypeKey,
					cammNoteFormat,
					cammAction,
					cammStatus,
					cammCreateNoteUri,
					cammIngestImageUri,
					cammVersionUri,
					cammHealthUri,
					cammExpectedArtifactName,
					cammExpectedVersion,
					cdaStylesheet,
					cernerContentType, // content type
					preferLocalCache,
					
					clusterCacheNode,
			    	clusterNodeUser,
			    	new EncryptedConfigurationPropertyAttributeString(clusterNodeInPhrase),
			    	
			    	Boolean.parseBoolean(includeDocumentsOverride)
					);

			// Stored under the same name and version that the constructor loads, so this is the CM
			// file read at startup.
			ProviderConfiguration cmProviderConfiguration = new ProviderConfiguration(PROVIDER_NAME, PROVIDER_VERSION);
			// The files are stored one after another, and an exception stops the remaining ones
			// from being written.
			cmProviderConfiguration.store(cmConfiguration);
			
			System.out.println("Configuration file saved to '" + cmProviderConfiguration.getConfigurationFileName() + "'.");

			// Oauth Configuration
			///////////////////////////////////////////
			OauthConfiguration oauthConfig = OauthConfiguration.create(
					
					oauthVersion, 
					oauthSignatureMethod, 
					oauthConsumerKey, 
					oauthConsumerSecret, 
					oauthRequestUrl, 
					oauthAuthorizeUrl, 
					oauthAccessUrl, 
					oauthDomain, 
					oauthUser, 
					new EncryptedConfigurationPropertyAttributeString(oauthPwd),
					milMetadataTimeoutMs/DEFAULT_CONNECTION_TIMEOUT_DIVISOR, 
					milMetadataTimeoutMs);
			
			// The Oauth file gets no cert alias or store settings from main; the constructor
			// copies those from the CM configuration when it loads. Its connection and read
			// timeouts were set from the mil metadata timeout, divided and undivided.
			ProviderConfiguration oauthProviderConfiguration = new ProviderConfiguration("OauthConfiguration", 1.0);
			oauthProviderConfiguration.store(oauthConfig);
			
			System.out.println("Configuration file saved to '" + oauthProviderConfiguration.getConfigurationFileName() + "'.");
			
			// MVI Configuration
			///////////////////////////////
			MVIConfiguration mviConfig = MVIConfiguration.create(
					mviRequestRoot,
					mviRequestSenderId,
					mviGetCorrespondingIDsRequest,
					mviServiceHttpProtocol,
					mviServiceHost,
					mviServicePort,
					mviServicePath,
					mviKeystoreUrl,
					new EncryptedConfigurationPropertyAttributeString(mviKeystorePwd),
					mviTruststoreUrl,
					new EncryptedConfigurationPropertyAttributeString(mviTruststorePwd)
					);
			
			// MVI uses its own keystore and truststore arguments, and its request XML is the
			// default request prepared before argument parsing.
			ProviderConfiguration mviProviderConfiguration = new ProviderConfiguration("MVIConfiguration", 1.0);
			mviProviderConfiguration.store(mviConfig);
			
			System.out.println("Configuration file saved to '" + mviProviderConfiguration.getConfigurationFileName() + "'.");
			
			// Oauth2 Configuration
			///////////////////////////////
			Oauth2Configuration oauth2Config = Oauth2Configuration.create(
					oauth2AccessTokenUrl,
					oauth2RefreshTokenUrl,
					new EncryptedConfigurationPropertyAttributeString(oauth2BasicAuthUsername),
					new EncryptedConfigurationPropertyAttributeString(oauth2BasicAuthInPhrase),
					oauth2MetaDataTimeoutMs/DEFAULT_CONNECTION_TIMEOUT_DIVISOR,
					oauth2MetaDataTimeoutMs
					);
			
			// Both Oauth2 credentials, including the user name, are wrapped as encrypted
			// attributes.
			ProviderConfiguration oauth2ProviderConfiguration = new ProviderConfiguration("Oauth2Configuration", 1.0);
			oauth2ProviderConfiguration.store(oauth2Config);
						
			System.out.println("Configuration file saved to '" + oauth2ProviderConfiguration.getConfigurationFileName() + "'.");
			
			// FHIR Configuration
			///////////////////////////////
			FHIRConfiguration fhirConfig = FHIRConfiguration.create(
					fhirServiceHttpProtocol,
					fhirServiceHost,
					fhirServicePort,
					fhirServicePath,
					fhirServiceDiagReportPath,
					keystoreUrl,
					new EncryptedConfigurationPropertyAttributeString(keystorePwd),
					truststoreUrl,
					new EncryptedConfigurationPropertyAttributeString(truststorePwd),
					fhirDocRefPageItemsCount,
					fhirDiagRptPageItemsCount,
					fhirConnectionTimeoutMs,
					fhirMetadataTimeoutMs
					);
			
			// FHIR reuses the shared -keystoreUrl, -keystorePwd, -truststoreUrl and -truststorePwd
			// values that the CM configuration also received.
			ProviderConfiguration fhirProviderConfiguration = new ProviderConfiguration("FHIRConfiguration", 1.0);
			fhirProviderConfiguration.store(fhirConfig);
			
			System.out.println("Configuration file saved to '" + fhirProviderConfiguration.getConfigurationFileName() + "'.");
			
			// CCL Configuration
			///////////////////////////////
			String cclProtocol = cclUrlProtocol.toLowerCase().equals("https") ? "ccls" : "ccl";
			// CCL shares the cert alias and the store settings with the CM and FHIR
			// configurations; its port string is parsed here.
			CCLDataSourceConfiguration cclConfig = CCLDataSourceConfiguration.create(
					cclProtocol,
					cclUrlProtocol,
					cclServiceHost,
					Integer.parseInt(cclServicePort),
					cclConnectionTimeoutMs,
					cclMetadataTimeoutMs,
					cclServicePath,
					nonDicomCclServicePath,
					new EncryptedConfigurationPropertyAttributeString(cclServiceUser),
					new EncryptedConfigurationPropertyAttributeString(cclServicePwd),
					certAlias,
					keystoreUrl,
					new EncryptedConfigurationPropertyAttributeString(keystorePwd),
					truststoreUrl,
					new EncryptedConfigurationPropertyAttributeString(truststorePwd)
					);
			
			ProviderConfiguration cclProviderConfiguration = new ProviderConfiguration("CCLDataSourceConfiguration", 1.0);
			cclProviderConfiguration.store(cclConfig);
			
			System.out.println("Configuration file saved to '" + cclProviderConfiguration.getConfigurationFileName() + "'.");

			// CM Web Services Data Source Configuration
			///////////////////////////////
			CMWebServicesDataSourceConfiguration cmWebServicesDataSourceConfiguration = 
					CMWebServicesDataSourceConfiguration.create(
							
							cernerSiteAbbr,
							cernerSiteNumber,
							cernerProtocol,
							cernerUrlProtocol,
							cernerServiceHost,
							Integer.parseInt(cernerServicePort),
							cernerConnectionTimeoutMs,
							cernerTimeoutMs,
							new EncryptedConfigurationPropertyAttributeString(cernerServiceUser),
							new EncryptedConfigurationPropertyAttributeString(cernerServicePhrase),
							certAlias,
							keystoreUrl, 
							truststoreUrl, 
							new EncryptedConfigurationPropertyAttributeString(keystorePwd),
							new EncryptedConfigurationPropertyAttributeString(truststorePwd),
							cernerServicePath,
							cernerVersionPath,
							cernerHealthPath,
							cernerStudyAttributesPath,
							cernerDicomObjectPath,
							cernerThumbnailPath,
							cernerExpectedVersion,
							cernerExpectedArtifactName,
							false,
							cernerDeviceId,
							Boolean.parseBoolean(loadEquipment),
							Boolean.parseBoolean(loadInstance),
							Boolean.parseBoolean(loadSeriesBase),
							Boolean.parseBoolean(loadSeriesSummary),
							Boolean.parseBoolean(loadStudySummary)
							);

			// The web-services configuration receives the site abbreviation before the site
			// number, the reverse of the CM create call, and it shares the same cert alias and
			// stores.
			ProviderConfiguration cmWebServicesDataSourceProviderConfiguration = new ProviderConfiguration("CMWebServicesDataSourceConfiguration", 1.0);
			cmWebServicesDataSourceProviderConfiguration.store(cmWebServicesDataSourceConfiguration);

			System.out.println("Configuration file saved to '" + cmWebServicesDataSourceProviderConfiguration.getConfigurationFileName() + "'.");

		}
		catch (Exception ex)
		{
			// Any failure, including bad numbers or a missing value, is logged and ends the process
			// with status 1; any files already written are left in place.
			logger.error(ex);
			// Exits with status 1 so a calling script can detect the failure.
			System.exit(1);
		}
	}
}
