/*
 * Gathers a patient's radiology studies and document artifacts from several Cerner sources and
 * merges them into one ArtifactResults. getPatientStudies stores the request in instance fields
 * and resolves the patient's Cerner person id and an OAuth2 token. It then runs two groups of
 * async threads, the CCL queries first and then the FHIR and CAMM queries that need the CCL
 * results. Next it cross-processes the thread results, optionally runs a FHIR encounter lookup,
 * and merges and cleans the studies. The private helpers read the shared fields and both thread
 * factories, so they only work after getPatientStudies has set them in this order.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.StringUtils;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.webservices.proxy.v1.CernerGetStudyAttributesRestProxyV1;
import gov.va.med.imaging.cm.CCLQResponse;
import gov.va.med.imaging.cm.async.CMAsyncThread;
import gov.va.med.imaging.cm.async.CMAsyncThreadFactory;
import gov.va.med.imaging.cm.async.CMEventListenerInterface;
import gov.va.med.imaging.cm.async.ThreadName;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.datasource.cache.CMDocumentSetCache;
import gov.va.med.imaging.cm.exceptions.CMConnectionException;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.cm.proxy.CCLDataSourceProxy;
import gov.va.med.imaging.cm.proxy.CMDataSourceProxy;
import gov.va.med.imaging.cm.proxy.NonDicomCCLDataSourceProxy;
import gov.va.med.imaging.cm.rest.proxy.CMCernerPersonId;
import gov.va.med.imaging.cm.rest.proxy.CMOauth2RestClient;
import gov.va.med.imaging.cm.rest.type.CammResult;
import gov.va.med.imaging.cm.rest.type.DocRefResult;
import gov.va.med.imaging.cm.rest.type.EncounterResult;
import gov.va.med.imaging.cm.util.CMCommonUtilities;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.core.interfaces.router.CoreArtifactResultError;
import gov.va.med.imaging.exchange.business.ArtifactResultError;
import gov.va.med.imaging.exchange.business.ArtifactResults;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.Region;
import gov.va.med.imaging.exchange.business.RegionComparator;
import gov.va.med.imaging.exchange.business.Series;
import gov.va.med.imaging.exchange.business.Site;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.ArtifactResultErrorCode;
import gov.va.med.imaging.exchange.enums.ArtifactResultErrorSeverity;
import gov.va.med.imaging.exchange.enums.ArtifactResultStatus;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;
import gov.va.med.imaging.exchange.siteservice.SiteServiceContext;
import gov.va.med.imaging.exchange.siteservice.SiteServiceFacadeRouter;
import gov.va.med.imaging.fhir.proxy.FHIRDiagRptDataSourceProxy;
import gov.va.med.imaging.fhir.proxy.FHIRDocRefDataSourceProxy;
import gov.va.med.imaging.fhir.proxy.FHIREncounterDataSourceProxy;
import gov.va.med.imaging.proxy.services.ProxyServices;
import gov.va.med.imaging.transactioncontext.TransactionContext;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds per-request state in fields, so one instance serves one getPatientStudies call at a time;
 * the two factories keep the named threads that later steps look up by ThreadName.
 */
public class CMPatientArtifactDataCollectionSupport {
	
	/**
	 * Log output from this class appears under the CMPatientArtifactDataSourceService logger name.
	 */
	private final static Logger logger = LogManager.getLogger(CMPatientArtifactDataSourceService.class);
	/**
	 * Prefix compared against a MethodException message in getPatientStudies; a message starting
	 * with it is reported as unknownPatientId instead of a generic failure.
	 */
	private static final String cPIdIsNull = "Cerner PersonId is null ";

	private CernerMasterConfiguration cernerMasterConfiguration;

	/**
	 * First thread group: DICOM and non-DICOM CCL queries, waited on before the second group
	 * starts.
	 */
	private CMAsyncThreadFactory cmCCLAsyncThreadFactory = new CMAsyncThreadFactory();
	/**
	 * Second thread group: FHIR DiagnosticReport, DocumentReference, CAMM documents, study
	 * attributes and, later, encounters; these depend on results from the CCL group.
	 */
	private CMAsyncThreadFactory cmFHIRCAMMAsyncThreadFactory = new CMAsyncThreadFactory();
	/**
	 * Set from the request and possibly overridden by CernerStudyFilter for a single-study query;
	 * every helper reads these flags instead of taking them as parameters.
	 */
	private boolean includeImages;
	private boolean includeDocuments;
	private boolean skipReport;
	private ResolvedArtifactSource resolvedArtifactSource;
	private PatientIdentifier patientIdentifier;
	private StudyFilter studyFilter;
	private ProxyServices proxyServices;

	
	/**
	 * Convenience overload that always fetches FHIR reports by passing skipReport as false.
	 */
	public ArtifactResults getPatientStudies(CernerMasterConfiguration cernerMasterConfiguration,
			ResolvedArtifactSource resolvedArtifactSource, ProxyServices proxyServices, PatientIdentifier patientIdentifier,			
			StudyFilter studyFilter, StudyLoadLevel studyLoadLevel, boolean includeRadiology, boolean includeArtifacts,
			CernerURNPayloadType studySource)
					throws MethodException, ConnectionException {
		return getPatientStudies(cernerMasterConfiguration, resolvedArtifactSource, proxyServices, patientIdentifier,
				studyFilter, studyLoadLevel, includeRadiology, includeArtifacts, false, studySource);
	}
	/**
	 * Returns the merged studies, an empty result when nothing is found, or a result carrying one
	 * error; most failures after input validation come back as an error result rather than an
	 * exception. The invalid-selection check throws before the try block, so it reaches the caller
	 * as a MethodException. A cache hit returns at once, and only a single-study query fills the
	 * cache.
	 */
	public ArtifactResults getPatientStudies(CernerMasterConfiguration cernerMasterConfiguration,
			ResolvedArtifactSource resolvedArtifactSource, ProxyServices proxyServices, PatientIdentifier patientIdentifier,			
			StudyFilter studyFilter, StudyLoadLevel studyLoadLevel, boolean includeRadiology, boolean includeArtifacts,
			boolean skipReport, CernerURNPayloadType studySource)
					throws MethodException, ConnectionException {
		
		// Tags the current transaction so its logs and errors can be attributed to this data
		// source method.
		TransactionContext transactionContext = TransactionContextFactory.get();
		transactionContext.setDataSourceVersion("1");
		transactionContext.setDataSourceMethod("getPatientStudies");
		ArtifactResults artifactResults = null;
		String finalErrorMessage = "";
		String debugErrorMessage = "";
		// Default code for any failure that a later step doesn't classify more precisely.
		ArtifactResultErrorCode arec = ArtifactResultErrorCode.internalException;

		// These assignments must come before any helper call, because the helpers read the fields
		// and not the parameters.
		this.cernerMasterConfiguration = cernerMasterConfiguration;
		this.resolvedArtifactSource = resolvedArtifactSource;
		this.proxyServices = proxyServices;
		this.patientIdentifier = patientIdentifier;
		this.studyFilter = studyFilter;
		this.includeImages = includeRadiology;
		this.includeDocuments = includeArtifacts;
		this.skipReport = skipReport;
		// Neither flag set means there is nothing to query, so the call fails fast without
		// touching Cerner.
		if (! includeImages && ! includeDocuments) {
			arec = ArtifactResultErrorCode.invalidRequestException;
			logger.debug("INVALID Cerner metadata Query input for CCIA getPatientStudies resultType!" + 
					"At least Documents(artifacts) or (Radiology) Images must be selected !! ");
			throw new MethodException("Invalid Cerner metadata query; Requires a Document or Image to be selected.");
		}
		
		// Start time for every elapsed-time figure logged below, including the error time in the
		// finally block.
		long timeInMillisFrom = System.currentTimeMillis();  
		logger.info("getPatientStudies('" + patientIdentifier.getValue() + "') in 4 STEPS - for Transaction [" + transactionContext.getDisplayIdentity() + "]");
		
		try
		{
			// a cached study list answers the request without querying Cerner again
			ArtifactResults artifactCache = CMDocumentSetCache.getStudyCache(patientIdentifier, studyFilter.getStudyId());
			if( artifactCache != null ) {
				return artifactCache;
			}

			// A non-null study id in the filter narrows the request to one study, which later
			// enables caching and single-study extraction.
			boolean singleStudyQuery = this.studyFilter.getStudyId() != null;

			// The filter decides what to include, overwriting the caller's flags in the fields and
			// the local studySource, so a request for one study only queries the sources its id
			// points to.
			if( singleStudyQuery ) {
				CernerStudyFilter cernerStudyFilter = new CernerStudyFilter(studyFilter);
				includeImages = cernerStudyFilter.isIncludeImages();
				includeDocuments = cernerStudyFilter.isIncludeDocuments();
		        studySource = cernerStudyFilter.getStudySource();
			}
			logger.debug("Step 1a: Get Cerner PersonID for ICN: " + patientIdentifier.getValue());
			String personId = null; 
			long timeInMillisFromPID = System.currentTimeMillis();  
			// Step 1a resolves the ICN to a Cerner person id; all later queries use that id.
			CMCernerPersonId cernerPersonId = CMCommonUtilities.getCernerPersonId(cernerMasterConfiguration.getCammConfiguration(), 
					cernerMasterConfiguration.getOauthConfiguration(), patientIdentifier.getValue());  
			long timeInMillisToPID = System.currentTimeMillis();
			String pIDmilliSecs = Long.toString(timeInMillisToPID - timeInMillisFromPID); 
			// A lookup error is recorded instead of thrown; the non-empty finalErrorMessage makes
			// every later step skip and lets the finally block build the error result.
			if (cernerPersonId.getErrorMessage() != null) { 
				logger.error("Step 1a: Get Cerner PersonID FAILED [time: " + pIDmilliSecs + " ms]");   
				finalErrorMessage = "Getting Cerner PersonID FAILED - " + cernerPersonId.getErrorMessage();
				arec = ArtifactResultErrorCode.internalException;
			} else {  
				personId = cernerPersonId.getCernerPersonId();  
				logger.info("Step 1a: GOT Cerner PersonID: " + personId + " [time: " + pIDmilliSecs + " ms]");   
			}
			String accessToken = null;
			// Only attempted when the person id lookup succeeded; a null token records the
			// client's last error message and stops further steps the same way.
			if (finalErrorMessage.isEmpty()) {			
				logger.debug("Step 1b: Get Oauth2 Access Token");
				Long sMilliSecs = System.currentTimeMillis();
				accessToken = CMOauth2RestClient.getOauth2AccessToken(cernerMasterConfiguration.getOauth2Configuration());
				logger.debug("getOauth2AccessToken. accessToken= " + ((accessToken == null) ? null : "not null"));
				if (accessToken == null) { 
					finalErrorMessage = CMOauth2RestClient.getErrorMessage();
					arec = ArtifactResultErrorCode.internalException;
				}	
				String oauthMilliSecs = Long.toString(System.currentTimeMillis() - sMilliSecs);
				logger.info("Step 1b: GOT OAuth2 token [time: " + oauthMilliSecs + " ms]");   
			}

			
			// A non-empty error is left for the finally block to turn into an error result.
			if (finalErrorMessage.isEmpty())  {
							
				// getRunningThreads only builds the log text; it doesn't inspect the factories.
				logger.info("Step 2: Collect metadata in " + getRunningThreads() + " concurrent threads from Cerner patient: " + personId);

				// Starts the CCL group and blocks until it finishes; waitForCompletion returns an
				// empty string on success and an error text otherwise.
				runCCLThreads(studySource, personId, accessToken);
				// Kept in debugErrorMessage so the finally block adds it to the transaction's
				// debug information even on failure.
				String errorMessage = cmCCLAsyncThreadFactory.waitForCompletion(); 
				debugErrorMessage = errorMessage;
				if (! errorMessage.isEmpty())  {
					long timeInMillisTo = System.currentTimeMillis();
					String milliSecs = Long.toString(timeInMillisTo - timeInMillisFrom);
					logger.info(cmCCLAsyncThreadFactory.ShowThreadsStatus());  
					cmCCLAsyncThreadFactory.stopAllThreads();  
					logger.error("Step 2: getPatientStudies FAILED - on concurrent thread completion. " + errorMessage + " [time: " + milliSecs + " ms]");				
					// Thrown so the InterruptedException handler below reports it as
					// internalException; remaining threads were stopped first so none keep
					// running.
					throw new InterruptedException("Unexpected error when requesting data from CCL. " + errorMessage);  
				}

				// Sets drop duplicate event ids; ids of zero or below are left out, so they are
				// never passed to the FHIR proxies.
				Set<Long> nonDicomIds = new HashSet<Long>();
				Set<Long> dicomIds = new HashSet<Long>();
				CMAsyncThread cclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.DICOMCCL);
				CMEventListenerInterface cclListener = null;
				if (cclThread != null) {
					cclListener = cclThread.getListener();  
					if (cclListener != null && cclListener.getResult() != null) {
						List<CCLQResponse> cclresponse = (List<CCLQResponse>) cclListener.getResult();
						if (cclresponse != null) {	
							for (CCLQResponse r: cclresponse) {
								// Only positive event ids are kept; for example responses with ids
								// 10, 0 and 10 give the set {10}.
								if (r.getEventId() > 0) {
									dicomIds.add(r.getEventId());
								}
							}
						}
					}
				}

				// Same collection for the non-DICOM CCL thread; that thread exists only when
				// documents were requested, so a null thread leaves the set empty.
				CMAsyncThread ndcclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.NONDICOMCCL);
				CMEventListenerInterface ndcclListener = null;
				if (ndcclThread != null) {
					ndcclListener = ndcclThread.getListener();  
					if (ndcclListener != null && ndcclListener.getResult() != null) {
						List<CCLQResponse> ndcclresponse = (List<CCLQResponse>) ndcclListener.getResult();
						if (ndcclresponse != null) {	
							for (CCLQResponse r: ndcclresponse) {
								if (r.getEventId() > 0) {
									nonDicomIds.add(r.getEventId());
								}
							}
						}
					}
				}
				// The second group can only start now, since it receives the event id sets and the
				// finished CCL threads.
				runFHIRAndCAMMThreads(studySource, personId, accessToken, dicomIds, nonDicomIds);
				// A failure here is handled like the CCL failure above: status logged, threads
				// stopped, internalException reported.
				String errorMessage2 = cmFHIRCAMMAsyncThreadFactory.waitForCompletion(); 
				debugErrorMessage = errorMessage2;
				if (! errorMessage2.isEmpty())  {
					long timeInMillisTo = System.currentTimeMillis();
					String milliSecs = Long.toString(timeInMillisTo - timeInMillisFrom);
					logger.info(cmFHIRCAMMAsyncThreadFactory.ShowThreadsStatus());  
					cmFHIRCAMMAsyncThreadFactory.stopAllThreads();
					logger.error("Step 2: getPatientStudies FAILED - on concurrent thread completion. " + errorMessage2 + " [time: " + milliSecs + " ms]");
					throw new InterruptedException("Unexpected error when requesting data from FHIR or CAMM. " + errorMessage2);
				}

				// Step 3a cross-processes study attributes, DocRef and DiagRpt results; its first
				// error stops the rest of step 3.
				if (includeImages) {
					logger.info("Step 3a: Get Radiology Study metadata Details for Cerner personId: " + personId);
					String dicomCCLErrorMsg = processDicomCCL(studySource, personId);					
					if (! dicomCCLErrorMsg.isEmpty()) {
						finalErrorMessage = dicomCCLErrorMsg;
						arec = ArtifactResultErrorCode.internalException;
					}
				} 
				// Step 3b runs only while no error has been recorded, so the first failing step
				// decides the reported message.
				if (finalErrorMessage.isEmpty() && includeDocuments) {
					logger.info("Step 3b: Get Artifact Study metadata Details for Cerner personId: " + personId);
					String nonDicomCCLErrorMsg = processNonDicomCCL(studySource, personId);
					if (! nonDicomCCLErrorMsg.isEmpty()) {			 
						finalErrorMessage = nonDicomCCLErrorMsg;
						arec = ArtifactResultErrorCode.internalException;
					}
				} 
				// Group IENs of studies that the study-attributes result already gives a non-empty
				// site name; CCL rows matching them are left out of the encounter lookup below.
				Set<String> alreadypopulatedsitenames = new HashSet<>();
				CMAsyncThread studyAttrbThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.STUDYATTRIB);
				if (studyAttrbThread != null) {
					CMEventListenerInterface saListener = studyAttrbThread.getListener();
					if (saListener != null && saListener.getResult() != null) {
						StudySetResult saresponse = (StudySetResult)saListener.getResult();
						if (saresponse != null) {
							SortedSet<Study> ss = saresponse.getArtifacts();
							for(Study one: ss) {
								if (one.getSiteName() != null && one.getSiteName().length() > 0) {
									if (logger.isDebugEnabled()) {
										logger.debug("Study Already has Site for groupIen=" + one.getGroupIen() + ", sitename=" + one.getSiteName());
									}
									alreadypopulatedsitenames.add(one.getGroupIen());
								}
							}
						}
					}
				}
				
				// encounterIDs may hold the same id more than once; studyEncounterMap is keyed by
				// original SiUID, so a later row with the same key replaces an earlier one.
				List<String> encounterIDs = new ArrayList<>();
				Map<String, String> studyEncounterMap = new HashMap<String, String>();

				// The non-DICOM rows are read again here from the same CCL thread.
				if (includeDocuments) {
					ndcclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.NONDICOMCCL);
					if (ndcclThread != null) {
						ndcclListener = ndcclThread.getListener();  
						if (ndcclListener != null && ndcclListener.getResult() != null) {
							List<CCLQResponse> cclresponse = (List<CCLQResponse>) ndcclListener.getResult();
							if (cclresponse != null) {
								if (logger.isDebugEnabled()) {
									logger.debug("includeDocuments");
								}
								for (CCLQResponse resp: cclresponse) {
									if (logger.isDebugEnabled()) {
										logger.debug("Checking: Siuid=" + resp.getSiUID() + " or OriginalSiuid=" + resp.getOriginalSiuid());
									}
									// A row is skipped if either its SiUID or its original SiUID
									// is among the already-populated group IENs.
									if (! alreadypopulatedsitenames.contains(resp.getSiUID()) && 
										! alreadypopulatedsitenames.contains(resp.getOriginalSiuid())) {
										if (logger.isDebugEnabled()) {
											logger.debug("Adding in " + resp.getSiUID() + " or " + resp.getOriginalSiuid() + " encounter " + Long.toString(resp.getEncounterId().longValue()));
										}
										// Assumes every kept row has a non-null encounter id, as
										// unboxing a null Long would throw here.
										String encounterId = Long.toString(resp.getEncounterId());
										encounterIDs.add(encounterId);
										studyEncounterMap.put(resp.getOriginalSiuid(), encounterId);
									} 
								}
							}
						}
					}
				}
				// DICOM rows are added after the non-DICOM ones, so for a shared original SiUID
				// the DICOM encounter id ends up in studyEncounterMap.
				if (includeImages) {
					CMAsyncThread dcclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.DICOMCCL);
					if (dcclThread != null) {
						CMEventListenerInterface dcclListener = dcclThread.getListener();  
						if (dcclListener != null && dcclListener.getResult() != null) {
							List<CCLQResponse> cclresponse = (List<CCLQResponse>) dcclListener.getResult();
							if (logger.isDebugEnabled()) {
								logger.debug("includeImages");
							}
							if (cclresponse != null) {	
								for (CCLQResponse resp: cclresponse) {
									if (logger.isDebugEnabled()) {
										logger.debug("Checking: Siuid=" + resp.getSiUID() + " or OriginalSiuid=" + resp.getOriginalSiuid());
									}
									if (! alreadypopulatedsitenames.contains(resp.getSiUID()) &&
										! alreadypopulatedsitenames.contains(resp.getOriginalSiuid())) {
										if (logger.isDebugEnabled()) {
											logger.debug("Adding in " + resp.getSiUID() + " or " + resp.getOriginalSiuid() + " encounter " + Long.toString(resp.getEncounterId().longValue()));
										}
										String encounterId = Long.toString(resp.getEncounterId());
										encounterIDs.add(encounterId);
										studyEncounterMap.put(resp.getOriginalSiuid(), encounterId);
									}
								}
							}
						}
					}
				}
				// The encounter thread runs alone and is waited on directly, since it needs the
				// CCL rows filtered by the study-attributes result.
				if (encounterIDs != null && encounterIDs.size() > 0) {
					if (logger.isDebugEnabled()) {
						logger.debug("Encounter list from CCL/NDCCL is not Empty -> start Encounter Thread");
					}
					// Created in the FHIR/CAMM factory so mergeAllStudies can later find it as
					// ThreadName.ENCOUNTER and use its locations.
					CMAsyncThread encounterThread = cmFHIRCAMMAsyncThreadFactory.create(ThreadName.ENCOUNTER);
					CMEventListenerInterface fhirEncounterListener = new FHIREncounterDataSourceProxy(
							resolvedArtifactSource,
							cernerMasterConfiguration.getFHIRConfiguration(),
							cernerMasterConfiguration.getOauth2Configuration(),
							accessToken);
					encounterThread.registerOnEventListener(fhirEncounterListener, 
							cernerMasterConfiguration.getCammConfiguration().getCernerSiteNumber(), personId, patientIdentifier, studyFilter,
							cernerMasterConfiguration.getFHIRConfiguration().getMetaDataTimeoutMs(), 
							encounterIDs);
					// Hands over the SiUID-to-encounter map built above as extra input to the
					// encounter proxy.
					fhirEncounterListener.addOtherResults(studyEncounterMap);
					encounterThread.executeAsync();
					finalErrorMessage = cmFHIRCAMMAsyncThreadFactory.waitForCompletion(encounterThread);
					// The listener's own error message decides whether the encounter step failed.
					finalErrorMessage = fhirEncounterListener.getErrorMessage();
					if (! finalErrorMessage.isEmpty())  {
						long timeInMillisTo = System.currentTimeMillis();
						String milliSecs = Long.toString(timeInMillisTo - timeInMillisFrom);
						logger.info(cmFHIRCAMMAsyncThreadFactory.ShowThreadsStatus());  
						cmFHIRCAMMAsyncThreadFactory.stopAllThreads();
						logger.error("Step 4: getPatientStudies FAILED - on Encounter thread completion. " + finalErrorMessage + " [time: " + milliSecs + " ms]");
						throw new InterruptedException("Unexpected error when requesting data from FHIR Encounter. " + finalErrorMessage);  
					}
				} else {
					logger.debug("No Encounters found in CCL and NDCCL results");
				} 

				// Step 5 merges only when no error message remains; otherwise the try block ends
				// and the finally block builds the error result.
				if (finalErrorMessage.isEmpty()) {
					logger.debug("Step 5: Merge/Process " + getResultType() + " Cerner query results for Cerner personId: " + personId);
					StudySetResult studyResults = mergeAllStudies(studySource, personId);
					// An empty merged set leaves artifactResults null, which is turned into an
					// empty result below.
					if (studyResults != null && studyResults.getArtifacts().size() > 0) {
						artifactResults = ArtifactResults.create(studyResults, null);
					}
					logger.info("Step 5: Merged " + ((artifactResults == null) ? "0" : artifactResults.getArtifactSize()) + " Study/Document result(s) for Cerner personId: " + personId);
					// For a single-study query the whole merged list is cached per patient, so
					// later single-study requests for the same patient can be answered from
					// CMDocumentSetCache.
					if(singleStudyQuery && artifactResults != null && artifactResults.getArtifactSize() > 0 )
					{
						CMDocumentSetCache.cacheStudyList(patientIdentifier, artifactResults.getStudySetResult().getArtifacts());
						// Narrows the result to the requested study id; if none of the merged
						// studies matches, the result becomes null and an empty result is
						// returned.
						artifactResults = getArtifactResult(artifactResults, ((StudyURN)studyFilter.getStudyId()).getStudyId());
					}
					long timeInMillisTo = System.currentTimeMillis();	
					String milliSecs = Long.toString(timeInMillisTo - timeInMillisFrom);
					// No studies is not an error: an empty result is returned with no error entry,
					// and the finally block leaves it unchanged.
					if (artifactResults == null) { 
						errorMessage = "No Studies could be collected";
						logger.info("Step 5: getPatientStudies - No/Inconsistent input - " + errorMessage + " [time: " + milliSecs + " ms]");
						artifactResults = getEmptyArtifactResults();
					}
					else {					   
						logger.info("getPatientStudies('" + patientIdentifier.getValue() + "') [collection time: " + milliSecs + " ms]");
						// Replaces "|" in text fields just before returning, since "|" is also
						// used to split error messages.
						matchVICharacterSet(artifactResults);
						return artifactResults;
					}
				}
			}
		} catch(CMConnectionException cmce) {
			// Connection failures of this Cerner-specific type are reported as
			// authorizationException.
			arec = ArtifactResultErrorCode.authorizationException;
			finalErrorMessage = "Getting Patient Studies FAILED - " + cmce.getMessage();
		} catch(MethodException me) {
			logger.error(me.getMessage());
			// Only the person id lookup message starting with cPIdIsNull maps to unknownPatientId,
			// which later yields an empty result plus error instead of an error-only result.
			if(me.getMessage().startsWith(cPIdIsNull)){
				arec = ArtifactResultErrorCode.unknownPatientId;
			}
			finalErrorMessage = "Getting Patient Studies FAILED - " + me.getMessage();
		} catch (ConnectionException ce) {
			String errMsg = ce.getMessage(); 
			logger.error(errMsg);
			// A read timeout maps to timeoutException; other connection errors keep the current
			// code.
			if(CMCommonUtilities.isReadTimeoutError(errMsg)) {
				arec = ArtifactResultErrorCode.timeoutException; 
			}
			finalErrorMessage = "Getting Patient Studies FAILED - " + errMsg;
		} catch (InterruptedException ie) { 
			logger.error(ie.getMessage());
			arec = ArtifactResultErrorCode.internalException;
			finalErrorMessage = "Getting Patient Studies FAILED - " + ie.getMessage();
		 } finally {  
			// Runs on every exit, including the cache hit and the successful return, so any thread
			// wait error is always added to the transaction debug information.
			if (! debugErrorMessage.isEmpty()) {
				logger.debug("debugErrorMessage to TA debugInformation: " + debugErrorMessage);
				transactionContext.addDebugInformation(debugErrorMessage);	
			} 
			
			if (! finalErrorMessage.isEmpty()) {
				// Keeps only the text before the first "|"; for example "CCL query failed|detail
				// text" becomes "CCL query failed".
				String [] fEMs = StringUtils.split(finalErrorMessage,"|");
				finalErrorMessage = fEMs[0];
				long timeInMillisTo = System.currentTimeMillis();	
				String milliSecs = Long.toString(timeInMillisTo - timeInMillisFrom);
				logger.info("Step 2,3: " + finalErrorMessage + " [collection error time: " + milliSecs + " ms]");
				transactionContext.setErrorMessage(finalErrorMessage);
				// Only unknownPatientId gets an empty study set alongside its error; every other
				// code gets a plain error result.
				if (arec == ArtifactResultErrorCode.unknownPatientId) {
					artifactResults = getArtifactResultsWithError(finalErrorMessage, arec, true);
				} else {
					artifactResults = getArtifactResultsWithError(finalErrorMessage, arec, false);
				}
			}
			
		}
		// Reached after an empty result or after the finally block built an error result.
		return artifactResults;
	}
	
	/**
	 * Starts the second thread group, which may run up to four threads, each getting the patient,
	 * filter and a timeout. DiagRpt and DocRef receive the event ids collected from the CCL rows.
	 */
	private void runFHIRAndCAMMThreads(CernerURNPayloadType studySource, String cernerPersonID, String accessToken, 
			Set<Long> dicomIds, Set<Long> nonDicomIds) throws ConnectionException, MethodException
	{
		String cernerSiteNumber = cernerMasterConfiguration.getCammConfiguration().getCernerSiteNumber();
		CMEventListenerInterface fhirDiagRptListener, fhirDocRefListener;
		
		String[] studyInstanceUIDs;
		// DocRef gets the union of DICOM and non-DICOM event ids, so it covers both radiology
		// reports and documents.
		Set<Long> combined = new HashSet<Long>();
		combined.addAll(dicomIds);
		combined.addAll(nonDicomIds);
		
		CMAsyncThread cclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.DICOMCCL);
		CMAsyncThread nDcclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.NONDICOMCCL);
		// DiagRpt only gets DICOM event ids and the DICOM CCL thread; it is skipped entirely when
		// skipReport is set.
		if (!skipReport) {
			logger.debug("Step 2c: FHIR Diag Report Thread -- Radiology only!");
			CMAsyncThread diagRptThread = cmFHIRCAMMAsyncThreadFactory.create(ThreadName.DIAGRPT);
			fhirDiagRptListener = new FHIRDiagRptDataSourceProxy(resolvedArtifactSource,
				cernerMasterConfiguration.getFHIRConfiguration(), 
				cernerMasterConfiguration.getOauth2Configuration(), 
				accessToken,
				dicomIds);
			diagRptThread.registerOnEventListener(fhirDiagRptListener, 
				cernerSiteNumber, cernerPersonID, patientIdentifier, studyFilter, 
				cernerMasterConfiguration.getFHIRConfiguration().getMetaDataTimeoutMs(), cclThread);
			diagRptThread.executeAsync();
		}
		
		// DocRef always runs, even for an images-only request, and receives the non-DICOM CCL
		// thread, which is null when documents weren't requested.
		logger.debug("Step 2d: FHIR DocRef Thread - must be run always since CAMM need patient info from DocRef");
		CMAsyncThread docRefThread = cmFHIRCAMMAsyncThreadFactory.create(ThreadName.DOCREF);
		fhirDocRefListener = new FHIRDocRefDataSourceProxy(resolvedArtifactSource,
			cernerMasterConfiguration.getFHIRConfiguration(), 
			cernerMasterConfiguration.getOauth2Configuration(), 
			accessToken,
			combined);
		docRefThread.registerOnEventListener(fhirDocRefListener, 
			cernerSiteNumber, cernerPersonID, patientIdentifier, studyFilter, 
			cernerMasterConfiguration.getFHIRConfiguration().getMetaDataTimeoutMs(), nDcclThread);
		docRefThread.executeAsync();
			 
		// CAMM documents are queried only for document requests, using the CAMM timeout and the
		// non-DICOM CCL thread.
		if(this.includeDocuments) 	{
			logger.debug("Step 2e: Launching CAMM Document Thread");
			CMAsyncThread cammThread = cmFHIRCAMMAsyncThreadFactory.create(ThreadName.CAMM);
			CMEventListenerInterface cammListener = new CMDataSourceProxy(resolvedArtifactSource,
				cernerMasterConfiguration.getCammConfiguration());
			cammThread.registerOnEventListener(cammListener, 
				cernerSiteNumber, cernerPersonID, patientIdentifier, studyFilter,
				cernerMasterConfiguration.getCammConfiguration().getCammMetadataTimeoutMs(), nDcclThread);
			cammThread.executeAsync();	
		}
		
		if(this.includeImages) 	{
			logger.debug("Step 2f: Launching CAMM Study Attributes Thread");

			// The study instance UIDs come from the finished DICOM CCL result; the array is null
			// when that thread has no result.
			studyInstanceUIDs = getStudyInstanceUIDsFromCCL(cclThread.getListener());
	
			
			// Study attributes use the web services configuration and timeout, not the FHIR or
			// CAMM ones.
			CMAsyncThread studyAttrbThread = cmFHIRCAMMAsyncThreadFactory.create(ThreadName.STUDYATTRIB);
			CMEventListenerInterface studyAttrbListener = new CernerGetStudyAttributesRestProxyV1(
				proxyServices,
				cernerMasterConfiguration.getCMWebServicesDataSourceConfiguration(),
				true);
			studyAttrbThread.registerOnEventListener(studyAttrbListener, 
				cernerSiteNumber, cernerPersonID, patientIdentifier, studyFilter,
				cernerMasterConfiguration.getCMWebServicesDataSourceConfiguration().getCernerTimeoutMs(), studyInstanceUIDs);
			studyAttrbThread.executeAsync();	
		}
	}
	
	/**
	 * Starts the first thread group: DICOM CCL when images are requested and non-DICOM CCL when
	 * documents are; either one alone is also valid.
	 */
	private void runCCLThreads(CernerURNPayloadType studySource, String cernerPersonID, String accessToken) throws ConnectionException, MethodException
	{	
		String cernerSiteNumber = cernerMasterConfiguration.getCammConfiguration().getCernerSiteNumber();
		// The DICOM proxy is built even for a documents-only request; the variable is then reused
		// for the non-DICOM proxy.
		CMEventListenerInterface cclListener = new CCLDataSourceProxy(resolvedArtifactSource,
				cernerMasterConfiguration.getCCLConfiguration());
		CMAsyncThread nDcclThread = null;
			
		// Both CCL threads pass null as the final registration argument, while the second group
		// passes a CCL thread there.
		if(this.includeImages)	{
			logger.debug("Step 2a: Launching DICOM CCL Thread");
			CMAsyncThread cclThread = cmCCLAsyncThreadFactory.create(ThreadName.DICOMCCL);
			cclThread.registerOnEventListener(cclListener, 
				cernerSiteNumber, cernerPersonID, patientIdentifier, studyFilter,
				cernerMasterConfiguration.getCCLConfiguration().getCclMetadataTimeoutMs(), null);
			cclThread.executeAsync(); 	
		}	
		if(this.includeDocuments) 	{
			logger.debug("Step 2b: Launching ND-CCL Thread");
			nDcclThread = cmCCLAsyncThreadFactory.create(ThreadName.NONDICOMCCL);
			cclListener = new NonDicomCCLDataSourceProxy(resolvedArtifactSource,
					cernerMasterConfiguration.getCCLConfiguration());
			nDcclThread.registerOnEventListener(cclListener, 
				cernerSiteNumber, cernerPersonID, patientIdentifier, studyFilter,
				cernerMasterConfiguration.getCCLConfiguration().getCclMetadataTimeoutMs(), null);
			nDcclThread.executeAsync();	
		}
	}
	
	/**
	 * Returns an empty string on success or the first error found in order: study attributes, then
	 * DocRef, then DiagRpt. With skipReport set only the study-attributes error is checked.
	 */
	private String processDicomCCL(CernerURNPayloadType studySource, String cernerPersonID) throws ConnectionException, MethodException {
		logger.debug("processDicomCCL - getStudyInstanceUIDsFromCCL");
		String errorMsg = "";
		// A study-attributes error returns at once, before any report processing.
		CMAsyncThread  studyAttrbThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.STUDYATTRIB);				
		CMEventListenerInterface studyListener = null;
		if (studyAttrbThread != null) { 
			studyListener = studyAttrbThread.getListener();
			if (studyListener != null) {
				errorMsg = studyListener.getErrorMessage();	
				if (! errorMsg.isEmpty()) { return errorMsg; }
			}
		}
		// DocRef results are fetched first because DiagRpt processing receives them as extra
		// input.
		if (! skipReport && errorMsg.isEmpty()) {
			CMAsyncThread docRefThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.DOCREF);				
			DocRefResult docRefResults = null;
			if (docRefThread != null) { 
				CMEventListenerInterface docRefListener = docRefThread.getListener();
					if (docRefListener != null && docRefListener.getResult() != null) {
						logger.debug("processCCL - have DocRef results available");
						docRefResults = (DocRefResult) docRefListener.getResult();
					}
					errorMsg = docRefListener.getErrorMessage(); 
					logger.debug("docRefListener - errorMsg: " + errorMsg); 
			}
			// DiagRpt runs only if DocRef reported no error; it receives the DocRef results and
			// then processes the study-attributes result.
			if (errorMsg.isEmpty()) {
				CMAsyncThread fhirDiagRptThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.DIAGRPT);
				if (fhirDiagRptThread != null) { 
					CMEventListenerInterface fhirDiagRptListener = fhirDiagRptThread.getListener();
					if (fhirDiagRptListener != null && fhirDiagRptListener.getResult() != null) {
						fhirDiagRptListener.addOtherResults(docRefResults);
						logger.debug("processDicomCCL - Process Study Attributes on FhirReport");
						// The DiagRpt listener works on the study-attributes result from the other
						// thread.
						fhirDiagRptListener.processCCL(studyListener.getResult());						
					}
					errorMsg = fhirDiagRptListener.getErrorMessage();
					logger.debug("fhirDiagRptListener - errorMsg: " + errorMsg);  
				}
			}
		}
		return errorMsg;
	}
	
	/**
	 * Returns an empty string on success or the first error found in order: non-DICOM CCL, then
	 * CAMM, then DocRef; DocRef turns CAMM studies into CCL studies only when CAMM returned at
	 * least one.
	 */
	private String processNonDicomCCL(CernerURNPayloadType studySource, String cernerPersonID) throws ConnectionException, MethodException {
		logger.debug("processNonDicomCCL - camm");
		String errorMsg = "";
		CMAsyncThread cclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.NONDICOMCCL);	
		if (cclThread != null) { 
			CMEventListenerInterface cclListener = cclThread.getListener();
			if (cclListener != null) {  
				errorMsg = cclListener.getErrorMessage();	
				if (! errorMsg.isEmpty()) { return errorMsg; }
			}
		}
		CammResult cammResult = null;
		// Cleared so that a CCL thread without an error doesn't carry anything into the CAMM
		// check.
		errorMsg = "";
		CMAsyncThread cammThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.CAMM);	
		if (cammThread != null) { 
			CMEventListenerInterface cammListener = cammThread.getListener();
			if (cammListener != null && cammListener.getResult() != null) {		
					cammResult = (CammResult) cammListener.getResult();
			}
			errorMsg = cammListener.getErrorMessage(); 
			logger.debug("cammListener - errorMsg: " + errorMsg); 
		}
		// A CAMM error returns here without DocRef processing.
		if (errorMsg.isEmpty()) {
			logger.debug("processNonDicomCCL - DocRef");
			CMAsyncThread docRefThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.DOCREF);				
			if (docRefThread != null) { 
				CMEventListenerInterface docRefListener = docRefThread.getListener();
					if (docRefListener != null && docRefListener.getResult() != null) {
						logger.debug("processNonDicomCCL - Process CAMM and DocRef to create CCL studies");
						// DocRef processing is skipped when CAMM found no studies, but DocRef's
						// own error is still read and returned.
						if (cammResult != null && cammResult.getStudies().size() > 0)
							docRefThread.getListener().processCCL(cammResult);
					}
					errorMsg = docRefListener.getErrorMessage(); 
					logger.debug("docRefListener - errorMsg: " + errorMsg);  
			}
		}
		return errorMsg;
	}
	
	/**
	 * Builds the final study set in a fixed order: study attributes as the base, then DocRef
	 * studies, then CAMM studies, then encounter locations. Returns null when no source produced a
	 * result. Later sources are added into the set built so far.
	 */
	private StudySetResult mergeAllStudies(CernerURNPayloadType studySource, String cernerPersonID) 
	{
		StudySetResult studyResults = null;
		String patientName = null;
		// The patient name is first taken from the last study in the sorted study-attributes set.
		if (this.includeImages) {
			CMAsyncThread studyAttrbThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.STUDYATTRIB);	
			if (studyAttrbThread != null) {		
				int docSize = 0;
				CMEventListenerInterface studyAttrbListener = studyAttrbThread.getListener();
				if (studyAttrbListener != null && studyAttrbListener.getResult() != null ) {		
					studyResults = (StudySetResult)studyAttrbListener.getResult();
					if (studyResults.getArtifactSize() > 0) {
						// SortedSet.last is safe here only because the size was checked above.
						patientName = studyResults.getArtifacts().last().getPatientName();
						docSize = studyResults.getArtifactSize();
					}
				}
				logger.debug("getPatientStudies (Step 5) studyAttrbListener returned " + ((studyResults == null)? "0" : docSize + " study(ies). "));   
			} else {
				logger.debug("getPatientStudies (Step 5) 0 Radiology Study result(s) returned <-- Empty SUIDs list.");   
				logger.info("getPatientStudies (Step 5) WARNING -- NO Radiology Studies in scope --> No Reports can be applied. ");   
			}
		}
		// Document results are considered only for document requests, even though DocRef also ran
		// for images.
		if (this.includeDocuments) {
			CMAsyncThread fhirDocRefThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.DOCREF);	
			int docSize = 0;
			if (fhirDocRefThread != null) {		
				CMEventListenerInterface fhirDocRefListener = fhirDocRefThread.getListener();
				if (fhirDocRefListener != null && fhirDocRefListener.getResult() != null) {
					DocRefResult docRefResult = (DocRefResult) fhirDocRefListener.getResult();
					if(docRefResult != null) {
						// Turning the list into a sorted set also drops studies that the Study
						// ordering treats as equal.
						StudySetResult docRefStudySetResult = createStudySetResult(docRefResult.getStudies());

						if (studyResults == null) {
							studyResults = docRefStudySetResult;
						} else {
							// Studies that compare equal to ones already present are not added a
							// second time.
							studyResults = mergeStudies(studyResults, docRefStudySetResult);
						}
						docSize = docRefStudySetResult.getArtifactSize();
						// DocRef's patient name replaces any name taken from the study attributes.
						patientName = docRefResult.getPatientName();
					}
				}
			}
			logger.debug("getPatientStudies (Step 5) DocRef returned " + docSize + " DocRef Document result(s). "); 

			docSize = 0;
			// CAMM studies are merged only when the study source is CAMM_STUDY or DEFAULT; other
			// sources exclude CAMM documents from the final result.
			if(studySource == CernerURNPayloadType.CAMM_STUDY || studySource == CernerURNPayloadType.DEFAULT) {
				CMAsyncThread cammThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.CAMM);	
				if (cammThread != null) {		
					CMEventListenerInterface cammListener = cammThread.getListener();
					if (cammListener != null && cammListener.getResult() != null ) {		
						CammResult cammResult = (CammResult)cammListener.getResult();
						if(cammResult != null) {
							StudySetResult cammStudySetResult = createStudySetResult(cammResult.getStudies());
							if(studyResults == null) {
								studyResults = cammStudySetResult;
							} else {
								studyResults = mergeStudies(studyResults, cammStudySetResult);
							}
							docSize = cammStudySetResult.getArtifactSize(); 
							// The name is set after merging; the merged set holds these same Study
							// objects, so they get the name too.
							if(patientName != null) { 
								populatePatientName(patientName, cammStudySetResult);							
							}
						}
					}					
				}
				logger.debug("getPatientStudies (Step 5) cammListener returned " + docSize + " CAMM Document result(s). "); 
			}
		}

		// Only present when encounter ids were found; otherwise study site names stay as returned
		// by the sources.
		CMAsyncThread encounterThread = cmFHIRCAMMAsyncThreadFactory.getThread(ThreadName.ENCOUNTER);
		if (encounterThread != null) {		
			populateStudyLocations(studyResults, encounterThread.getListener());
		}
		return studyResults;
	
	}

	
	
	/**
	 * Builds the thread summary for the step 2 log line from the flags alone. For example, both
	 * flags set with reports included gives " 6 total threads (Group 1: [DICOM CCL, NON-DICOM CCL]
	 * then Group 2: [CAMM ATTRS, FHIR DOCREF, CAMM DOCS, FHIR DIAGRPT])".
	 */
	private String getRunningThreads() {
		int threads = 0;
		StringBuffer group1 = new StringBuffer("Group 1: [");
		StringBuffer group2 = new StringBuffer("Group 2: [");
		
		if (this.includeImages) 
		{	threads += 3; 
			group1.append("DICOM CCL, ");
			group2.append("CAMM ATTRS, ");
			group2.append("FHIR DOCREF, ");
		} 
			
		if (this.includeDocuments) {
			threads += 2; 
			group1.append("NON-DICOM CCL, ");
			group2.append("CAMM DOCS, ");
		}
		if (! skipReport) {
			threads++;
			group2.append("FHIR DIAGRPT");
		}
		// Removes the trailing ", " left by the last appended name, for example "Group 1: [DICOM
		// CCL, " becomes "Group 1: [DICOM CCL".
		if (group1.toString().endsWith(", ")) { group1.setLength(group1.length() - 2); }
		if (group2.toString().endsWith(", ")) { group2.setLength(group2.length() - 2); }
		
		return " " + threads + " total threads (" + group1 + "] then " + group2 + "])";
	}
	
	/**
	 * Log label only; the validation in getPatientStudies ensures at least one flag is set, so
	 * "Document" here means documents only.
	 */
	private String getResultType() {
		String resultType = null;
		if (this.includeImages && this.includeDocuments) {
			resultType = "All";
		} else {
			if (this.includeImages) { resultType = "Radiology"; } else { resultType = "Document"; }
		}		
		return resultType;
	}


	/**
	 * Picks the study whose URN study id matches, ignoring case, and wraps it alone in a full
	 * result; returns null when none matches.
	 */
	private ArtifactResults getArtifactResult(ArtifactResults artifactResults, String studyId)
	{
		StudySetResult studySetResult = artifactResults.getStudySetResult();
		logger.debug("getArtifactResult - look for StudyId = " + studyId);
		int i = 1;
		for(Study study : studySetResult.getArtifacts()) {
			logger.debug("getArtifactResult - StudyId #" + i + " from artifacts = " + study.getStudyUrn().getStudyId());
			// Only the first match is used, in the sorted order of the set.
			if(study.getStudyUrn().getStudyId().equalsIgnoreCase(studyId))
			{
				SortedSet<Study> sStudies = new TreeSet<Study>();
				sStudies.add(study);
				StudySetResult studySetresult = StudySetResult.createFullResult(sStudies);
				return ArtifactResults.createStudySetResult(studySetresult);
			}
			i++;
		}
		logger.debug("getArtifactResult - StudyId = " + studyId + " NOT FOUND!");
		return null;
	}
	
	/**
	 * A TreeSet built from a list uses Study's natural ordering, so studies must be Comparable and
	 * equal-comparing ones collapse into one.
	 */
	private StudySetResult createStudySetResult(List<Study> studies) {
		SortedSet<Study> sStudies = new TreeSet<Study>(studies);
		return StudySetResult.createFullResult(sStudies);
	}
		
	/**
	 * An empty but valid result, used when a query succeeds with no studies.
	 */
	private ArtifactResults getEmptyArtifactResults() {
		List<Study> studies = new ArrayList<Study>();
		StudySetResult studySetresult = createStudySetResult(studies);
		return ArtifactResults.createStudySetResult(studySetresult);
	}

	/**
	 * Wraps one error, with severity error and source "CCIA getPatientStudies", into an
	 * ArtifactResults. makeEmptyResult chooses between an empty full result carrying the error and
	 * a pure error result.
	 */
	private ArtifactResults getArtifactResultsWithError(String errorText, ArtifactResultErrorCode arec, 
			Boolean makeEmptyResult) { 		
		CoreArtifactResultError artifactResultError= new CoreArtifactResultError(errorText, arec, "CCIA getPatientStudies", ArtifactResultErrorSeverity.error);
		List<ArtifactResultError> artifactResultErrors = new ArrayList<ArtifactResultError>();
		artifactResultErrors.add(artifactResultError);
		StudySetResult studySetResult = null;
		if(makeEmptyResult) {
			studySetResult = createEmptyStudySetResultWithError(artifactResultErrors); 
		} else { 
			studySetResult = StudySetResult.createErrorResult(artifactResultErrors);
		}
		return ArtifactResults.createStudySetResult(studySetResult);
	}

	/**
	 * Status fullResult with no studies, so the caller sees a completed query that found nothing
	 * plus an error.
	 */
	private StudySetResult createEmptyStudySetResultWithError(List<ArtifactResultError> artifactResultErrors) {
		SortedSet<Study> sStudies = new TreeSet<Study>();
		return StudySetResult.create(sStudies, ArtifactResultStatus.fullResult, 
				artifactResultErrors);
	}
	
	/**
	 * Returns one SiUID per CCL row in row order, or null when the listener or its result is
	 * missing; duplicate SiUIDs are kept.
	 */
	private String[] getStudyInstanceUIDsFromCCL(CMEventListenerInterface cclListener) {
		
		String[] studyInstanceUIDs = null;
		
		if (cclListener != null && cclListener.getResult() != null) {
			List<CCLQResponse> cclresponse = (List<CCLQResponse>) cclListener.getResult();

			if (cclresponse != null) {	
				// The array is sized to the response list, so every slot is filled by the loop.
				studyInstanceUIDs = new String[cclresponse.size()];
				String studyInstanceUIDString = "StudyInstanceUIDs: " + System.lineSeparator();
				int i = 0;
				for (CCLQResponse resp: cclresponse) {
					studyInstanceUIDs[i] = resp.getSiUID();	
					studyInstanceUIDString += "#" + (i+1) + ": " + studyInstanceUIDs[i] + System.lineSeparator(); 
					i++;						
				}
				logger.debug("studyInstanceUIDs List -- #SIUIDs: " + studyInstanceUIDs.length);
				logger.debug(studyInstanceUIDString);

			}
		}
		
		return studyInstanceUIDs;
	}

	/**
	 * Copies the name to every study and every image in its series; a null or empty name, or an
	 * empty set, changes nothing.
	 */
	private void populatePatientName(String pName, StudySetResult newStudyResults) { 
			if(newStudyResults != null && newStudyResults.getArtifacts() != null && newStudyResults.getArtifacts().size() > 0
					&& pName != null && !pName.isEmpty()) {
				for(Study study : newStudyResults.getArtifacts()) {
					study.setPatientName(pName);
					for (Series serie : study.getSeries()) {
						for(Image image : serie.getImages()) {
							image.setPatientName(pName);
						}
					}
				}
			}
	}
	
	/**
	 * Sets each study's site name from its encounter's location, using CCL rows to map the study's
	 * SiUID to an encounter id. Leading numeric site numbers are replaced by names from the site
	 * service, and studies without DICOM images get their study UID cleared.
	 */
	private void populateStudyLocations (StudySetResult studies, CMEventListenerInterface encounterListener) {
		
		if(studies == null || encounterListener == null) {
			logger.warn("Couldnt get information to populate study locations");
			return;
		}
		
		// A missing encounter result leaves every study unchanged.
		EncounterResult encounters = (EncounterResult) encounterListener.getResult();
		if (encounters == null) {
			logger.warn("Couldnt get encounter result to populate study locations");
			return;
		}
		
		// Keyed by original SiUID; non-DICOM rows are added after DICOM rows, so they win when
		// both have the same key.
		Map<String, Long> studyMap = new HashMap<String, Long>();
		CMAsyncThread cclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.DICOMCCL);
		CMEventListenerInterface cclListener = null;
		if (cclThread != null) {
			cclListener = cclThread.getListener();  
			if (cclListener != null && cclListener.getResult() != null) {
				List<CCLQResponse> cclresponse = (List<CCLQResponse>) cclListener.getResult();
				if (cclresponse != null) {	
					if (logger.isDebugEnabled()) {
						logger.debug("study to encounter entries: " + cclresponse.size() + " [siud - encounterid]");
					}
					for (CCLQResponse resp: cclresponse) {
						String siuid = resp.getOriginalSiuid();
						Long encounterid = resp.getEncounterId();
						studyMap.put(siuid, encounterid);
						if (logger.isDebugEnabled()) {
							logger.debug(" " + siuid + " - " + encounterid + " (getOriginalSiuid)");
						}
					}
					if (logger.isDebugEnabled()) {
						logger.debug("dicomccl studyInstanceUIDs List -- #SIUIDs: " + studyMap.size());
					}
				}
			}
		}
		
		// Unlike in getPatientStudies, rows are not filtered by already-populated site names here;
		// filtering there only limited which encounters were fetched.
		CMAsyncThread ndcclThread = cmCCLAsyncThreadFactory.getThread(ThreadName.NONDICOMCCL);
		CMEventListenerInterface ndcclListener = null;
		if (ndcclThread != null) {
			ndcclListener = ndcclThread.getListener();  
			if (ndcclListener != null && ndcclListener.getResult() != null) {
				List<CCLQResponse> ndcclresponse = (List<CCLQResponse>) ndcclListener.getResult();
				if (ndcclresponse != null) {	
					if (logger.isDebugEnabled()) {
						logger.debug("nondicomccl study to encounter entries: " + ndcclresponse.size() + " [siud - encounterid]");
					}
					for (CCLQResponse resp: ndcclresponse) {
						String siuid = resp.getOriginalSiuid();
						Long encounterid = resp.getEncounterId();
						studyMap.put(siuid, encounterid);
						if (logger.isDebugEnabled()) {
							logger.debug(" " + siuid + " - " + encounterid + " (getOriginalSiuid)");
						}
					}
					if (logger.isDebugEnabled()) {
						logger.debug("after nondicomccl studyInstanceUIDs List -- #SIUIDs: " + studyMap.size());
					}
				}
			}
		}
		
		
		if(logger.isDebugEnabled()) {
			logger.debug("+Encounter to Location");
			for(Long eid : encounters.getLocations().keySet())
			{	
				logger.debug("+ " + eid + " - " + encounters.getLocations().get(eid)); 
			}
		}
		
		// Maps site number to Site; if the site service fails the map stays empty and numeric
		// locations are left as they are.
		HashMap<String, Site> sites = new HashMap<>();
		try {
			SiteServiceFacadeRouter router = SiteServiceContext.getSiteServiceFacadeRouter();
			List<Region> regions = router.getRegionList();
			// Sites are added in sorted region order, so when a site number appears in more than
			// one region the entry put last is kept.
			regions.sort(new RegionComparator());
			for(Region region : regions)
			{
				for(Site site : region.getSites())
				{
					sites.put(site.getSiteNumber(),site);
				}
			} 
		} catch (Exception e) {
			logger.error("Unable to fetch data from site service",e ); 
		} 
		
		int matchCount = 0;
		int noMatchCount = 0;
		
		// Every study is visited, but only those whose SiUID maps to an encounter are counted as a
		// match or no-match.
		for(Study study : studies.getArtifacts()) {
			
			// The UID is saved before it may be cleared below, so the lookup still uses the
			// original value.
			String siuid = study.getStudyUid();
			// Studies with no DICOM images lose their study UID in the result, whether or not a
			// location is found.
			if (study.getNumberOfDicomImages() <= 0) {
				study.setStudyUid("");
			}		
			if(logger.isDebugEnabled()) {
				logger.debug("++ Processing Study with siuid=" + siuid);
			}
			// Studies without a UID or without a CCL row are skipped and keep their existing site
			// name.
			if(siuid != null && studyMap.containsKey(siuid))
			{
				Long encounterId = studyMap.get(siuid);
				if(logger.isDebugEnabled()) {
					logger.debug("++       encounter =" + encounterId);
				} 
				// A no-match here means the encounter lookup returned no location for this
				// encounter id.
				if(encounterId!= null && encounters.getLocations().containsKey(encounterId))
				{ 
					if(logger.isDebugEnabled()) {
						logger.debug("Setting site name for siuid of " + siuid + " to " + encounters.getLocations().getOrDefault(encounterId, ""));
					}
					study.setSiteName(encounters.getLocations().getOrDefault(encounterId, ""));
					
					try{
						// a location starting with a numeric site number is replaced by that site's name
						String [] pieces = study.getSiteName().trim().split(" "); 
						// For example a location "123 MAIN CLINIC" gives first piece "123"; if the
						// site service knows site 123, its name replaces the whole location,
						// otherwise the location text is kept.
						if(pieces.length >= 1)
						{ 
							String onesite = pieces[0].trim();
							if(logger.isDebugEnabled()) {
								logger.debug("Encounter - Converting site name for '" + onesite +"' from the site service.");
							} 
							// Only an all-digit first word is treated as a site number, so names
							// starting with letters are never replaced.
							if(org.apache.commons.lang.StringUtils.isNumeric(onesite) && sites.containsKey(onesite))
							{
								study.setSiteName(sites.get(onesite).getSiteName());
								if(logger.isDebugEnabled()) {
									logger.debug("Encounter - Set the site name to '" + study.getSiteName() +"' from the site service.");
								} 
							} 
						} 
					} catch(Exception e){
						logger.error("Unable to get site name for '" + study.getSiteName()+"'",e ); 
					}
				
					matchCount++;
				}
				else
				{
					noMatchCount++;
				}
			}
		}
		if(logger.isDebugEnabled())
		{
			logger.debug("populatePatientLocations results were: " + matchCount + " matches; " + noMatchCount + " no matches.");
		}
	}
		
	/**
	 * Adds newStudies into cmStudies's artifact set and returns cmStudies; if either side is null
	 * the other is returned, and null when both are.
	 */
	private StudySetResult mergeStudies(StudySetResult cmStudies, StudySetResult newStudies) {
		int newItems = 0;
		int itemsB4 = 0;
		int items = 0;
		
		if (cmStudies == null && newStudies == null) { return null; }
		if (cmStudies == null) { return newStudies; }
		if (newStudies == null) { return cmStudies; }
		
		newItems = newStudies.getArtifacts().size();
		itemsB4 = cmStudies.getArtifacts().size();
		// Being a SortedSet, the target skips studies that compare equal to ones it already holds.
		cmStudies.getArtifacts().addAll(newStudies.getArtifacts());
		items = cmStudies.getArtifacts().size();
		// Logs only when some new items were not added; for example 3 before, 2 new and 4 after
		// logs "Out of 2 new Study items, 1 GOT MERGED!".
		if (newItems > 0 && items < itemsB4 + newItems) {
			logger.debug("Out of " + newItems + " new Study items, " + (items-itemsB4) + " GOT MERGED! (Step 5)");  
		}
		return cmStudies;
	}
	
	/**
	 * Replaces "|" with a space in the text fields of each study, its first image, its series and
	 * their images; null, empty or non-study results are left untouched.
	 */
	public void matchVICharacterSet(ArtifactResults artifactResults) {
		if ( artifactResults == null ||
			 (artifactResults.getArtifactSize() == 0) ||
			 ( ! artifactResults.containsStudySetResult()))
			return;
		// Any exception is logged and swallowed, so fields already processed stay changed and the
		// rest keep their original text.
		try{ 
			for (Study study : artifactResults.getStudySetResult().getArtifacts()) { 
				adjustCCIAStudyTexts(study);
				// The replacement is idempotent, so an image reached both as first image and
				// through a series ends the same.
				if (study.getFirstImage() != null) { 
					adjustCCIAImageTexts(study.getFirstImage());
				}
				if (study.getSeriesCount() > 0)  { 
					for (Series series : study.getSeries()){ 
						series.setModality(replaceCCIAStringCharacters(series.getModality()));
						series.setSeriesIen(replaceCCIAStringCharacters(series.getSeriesIen()));
						series.setSeriesNumber(replaceCCIAStringCharacters(series.getSeriesNumber()));
						series.setSeriesUid(replaceCCIAStringCharacters(series.getSeriesUid()));
						
						if (series.getImageCount() > 0)  { 
							for (Image image : series.getImages()){ 
								adjustCCIAImageTexts(image);
							}
						}
					}
				} 
			} 
		} catch (Exception e) { 
			logger.error("viCharacterPolice -- Failed to replace non-Va friendly Characters in patientStudies() response!"); 
		}
	}
	
	/**
	 * Applies the "|" replacement to each listed text field of one study; fields not listed keep
	 * their value.
	 */
	private void adjustCCIAStudyTexts(Study section){
		section.setAccessionNumber(replaceCCIAStringCharacters(section.getAccessionNumber()));
		section.setCaptureBy(replaceCCIAStringCharacters(section.getCaptureBy()));
		section.setCaptureDate(replaceCCIAStringCharacters(section.getCaptureDate()));
		section.setContextId(replaceCCIAStringCharacters(section.getContextId()));
		section.setCptCode(replaceCCIAStringCharacters(section.getCptCode()));
		section.setDescription(replaceCCIAStringCharacters(section.getDescription()));
		section.setEvent(replaceCCIAStringCharacters(section.getEvent()));
		section.setErrorMessage(replaceCCIAStringCharacters(section.getErrorMessage()));

		section.setGroupIen(replaceCCIAStringCharacters(section.getGroupIen()));
		
		section.setMuseServerId(replaceCCIAStringCharacters(section.getMuseServerId()));
		section.setNoteTitle(replaceCCIAStringCharacters(section.getNoteTitle()));
		section.setProcedure(replaceCCIAStringCharacters(section.getProcedure()));
		section.setProcedureDateString(replaceCCIAStringCharacters(section.getProcedureDateString()));
		
		section.setRadiologyReport(replaceCCIAStringCharacters(section.getRadiologyReport())); 
		
		section.setSiteAbbr(replaceCCIAStringCharacters(section.getSiteAbbr()));
		section.setSiteName(replaceCCIAStringCharacters(section.getSiteName()));
		section.setSpecialty(replaceCCIAStringCharacters(section.getSpecialty()));
		section.setStudyClass(replaceCCIAStringCharacters(section.getStudyClass()));	 	
		
	}
	
	/**
	 * Same replacement for the listed text fields of one image.
	 */
	private void adjustCCIAImageTexts(Image image){
		image.setAssociatedNoteResulted(replaceCCIAStringCharacters(image.getAssociatedNoteResulted())); 
		image.setDescription(replaceCCIAStringCharacters(image.getDescription()));
		image.setDicomImageNumberForDisplay(replaceCCIAStringCharacters(image.getDicomImageNumberForDisplay())); 
		image.setDicomSequenceNumberForDisplay(replaceCCIAStringCharacters(image.getDicomSequenceNumberForDisplay()));
		image.setErrorMessage(replaceCCIAStringCharacters(image.getErrorMessage()));  
		image.setImageClass(replaceCCIAStringCharacters(image.getImageClass()));
		image.setMuseServerId(replaceCCIAStringCharacters(image.getMuseServerId()));
		image.setProcedure(replaceCCIAStringCharacters(image.getProcedure()));
		image.setSiteAbbr(replaceCCIAStringCharacters(image.getSiteAbbr())); 
	}
	
	/**
	 * Returns null and empty input unchanged; otherwise every "|" becomes a space, for example
	 * "CT|HEAD|NECK" becomes "CT HEAD NECK".
	 */
	private String replaceCCIAStringCharacters(String inString){
		String outString = inString;
		if(inString == null || inString.isEmpty()){ return outString; }
		if(inString.contains("|")) {
			outString = inString.replace("|", " ");
		}
		return outString;
	}

	/**
	 * Strips braces and hyphens, for example "{ab-cd}" becomes "abcd".
	 */
	@Deprecated
	public String shrinkCernerId(String identifier) {
		String shrunkId = identifier.replace("{", "");
		shrunkId = shrunkId.replace("}", "");
		shrunkId = shrunkId.replaceAll("-", "");
		return shrunkId;
	}
	
	/**
	 * Rebuilds braces and a hyphen after every two characters, for example "abcd" becomes
	 * "{ab-cd}"; the input needs at least two characters or substring throws.
	 */
	@Deprecated
	public String restoreShrunkCernerId(String shrunkId) {
		String restoredId = "{";
		restoredId = restoredId.concat(shrunkId.substring(0,2));
		// Steps two characters at a time starting after the first pair, adding "-" and the next
		// pair until the loop reaches the end of the string.
		for (int i = 2; i < shrunkId.length() -1; i+=2) {
			restoredId = restoredId + '-' + shrunkId.substring(i,i+2);
		}
		restoredId = restoredId + "}";
		return restoredId;
	}
	
}
