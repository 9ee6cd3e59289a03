/*
 * Acts as a data source that asks a remote media service, over HTTP or HTTPS with basic
 * authentication, for a patient's media list, and fetches single documents from it as image
 * streams. Construction registers a virtual protocol handler, plain or secure as configured, under
 * a class-wide lock. getPatientStudies runs the listener path: build the query URL with date
 * bounds, run the REST GET, convert the JSON, translate it into a CammResult, then store the
 * result, error text and completion flag for callers to read through isEventCompleted,
 * getErrorMessage and getResult. Each call overwrites what the previous call stored.
 * getPatientDocument builds a content URL on its own and wraps the response stream.
 */
package gov.va.med.imaging.cm.proxy;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.DateUtil;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cm.CMQResponseData;
import gov.va.med.imaging.cm.async.CMEventListenerInterface;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.cm.rest.type.CammResult;
import gov.va.med.imaging.cm.translator.CMJsonConverter;
import gov.va.med.imaging.cm.translator.CMTranslator;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.datasource.ProtocolRegistration;
import gov.va.med.imaging.datasource.exceptions.RegisterProtocolException;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.enums.ImageQuality;
import gov.va.med.imaging.exchange.storage.ByteBufferBackedImageInputStream;
import gov.va.med.imaging.proxy.rest.RestProxyCommon;
import gov.va.med.imaging.transactioncontext.TransactionContext;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;
import gov.va.med.imaging.url.cm.CMConnection;
import gov.va.med.imaging.url.cms.CMSConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The CMDataSourceProxy supports two ways of communicating: plain (cm) and secure (cms).
 */
public class CMDataSourceProxy
extends AbstractVersionableDataSource
implements CMEventListenerInterface
{
	private final static Logger logger = LogManager.getLogger(CMDataSourceProxy.class);

	/**
	 * Compared case-insensitively with the configured protocol to choose the secure branch and the
	 * https scheme.
	 */
	private final static String SECURE_CM_VIRTUAL_PROTOCOL = "cms";
	private final static String CM_VIRTUAL_PROTOCOL = "cm";

	private final static String utf8 = "UTF-8";

	/**
	 * Caps how many characters of a connection error message are logged; the rethrown exception
	 * keeps the full text.
	 */
	private final static int logTextLimit = 500;

	private final CMDataSourceConfiguration configuration;
	/**
	 * Equals the plain "cm" protocol, not the secure one.
	 */
	public final static String SUPPORTED_PROTOCOL = CM_VIRTUAL_PROTOCOL;
	/**
	 * Static, so every instance shares it; each registration replaces the connection left by the
	 * previous one.
	 */
	private static URLConnection cmConnection;

	/**
	 * Taken once at construction; transactionId below and the debug and image-format entries all
	 * go to this same context.
	 */
	private final TransactionContext transactionContext = TransactionContextFactory.get();
	private String transactionId = null;
	private ProtocolRegistration protocolReg;

	/**
	 * Set false when getPatientStudies starts and true when it finishes, including when a checked
	 * exception turned into errorMessage; callers poll it through isEventCompleted.
	 */
	private Boolean eventCompleted = false;
	private String errorMessage;
	private CammResult cammResult;
	/**
	 * Written by cmQuery after each HTTP call and read by the log line in getPatientDocumentSets;
	 * stays "" until the first query runs.
	 */
	private String httpQueryMilliSecs = "";

	public CMDataSourceProxy(ResolvedArtifactSource resolvedArtifactSource, CMDataSourceConfiguration configuration) 
	throws ConnectionException	
	{
		super(resolvedArtifactSource, configuration.getCammProtocol());
		this.transactionId = transactionContext.getTransactionId();			
		this.configuration = configuration;

		// A new instance has no registration yet, so construction creates one from the configured
		// protocol and then registers the handler if it is not registered already.
		if(protocolReg == null)
		{
			protocolReg = new ProtocolRegistration(configuration.getCammProtocol());   
			validateProtocolRegistration(configuration.getCammProtocol());
		}
	}

	public void validateProtocolRegistration(String virtualProtocol)
	throws RegisterProtocolException
	{
		// The lock is on the ProtocolRegistration class, not on this instance, so concurrent
		// constructions in one JVM test and register the handler one at a time and do not both
		// register it.
		synchronized(ProtocolRegistration.class)
		{
			if(!protocolReg.isProtocolHandlerRegistered())
			{
				registerProtocolHandler(virtualProtocol); 
			}
		}
	}

	public void registerProtocolHandler(String protocol)
	throws RegisterProtocolException
	{
		logger.debug("registering protocol: " + protocol);
		// The URL comes from the configured URL protocol, host and port, and is shared by both
		// branches below.
		URL cmConnectionUrl = protocolReg.createConnectionUrl(configuration.getCammUrlProtocol(),
				configuration.getCammServiceHost(),
				configuration.getCammServicePort()); 

		// For "cm" the connection is opened before the protocol is registered; if connect fails, a
		// RegisterProtocolException is thrown and registration is skipped.
		if (CM_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol))
		{
			cmConnection = new CMConnection(cmConnectionUrl);
			try 
			{
				cmConnection.connect();
			} 
			catch (IOException ioX) 
			{
				logger.error("Failed to connect to CM protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			// The plain registration takes only the port, while the secure branch also passes
			// host, key and trust stores with their passwords, and the connection timeout.
			protocolReg.registerVirtualProtocol(getConfiguration().getCammServicePort());
		}
		else if (SECURE_CM_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol))
		{
			cmConnection = new CMSConnection(cmConnectionUrl); 
			try 
			{
				cmConnection.connect();
			} 
			catch (IOException ioX) 
			{
				logger.error("Failed to connect to CMS protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			protocolReg.registerSecureVirtualProtocol(configuration.getCammServiceHost(),
					configuration.getCammServicePort(),
					configuration.getKeystoreUrl(),
					configuration.getKeystorePwd().getValue(),
					configuration.getTruststoreUrl(),
					configuration.getTruststorePwd().getValue(),
					configuration.getCammConnectionTimeoutMs());  
		}
		else
		{
			// Any other protocol only logs this error; nothing is thrown, so the status check
			// below reports whether a handler is registered.
			logger.error("Protocol '" + protocol + "' is not registered with a socket factory.");
		}

		if(protocolReg.isProtocolHandlerRegistered())
		{
			logger.debug("Protocol '" + protocol + "' registered successfully.");
		}else
		{
			logger.debug("Protocol '" + protocol + "' failed to register.");
		}		
	}	

	private String getCMProtocol()
	{
		return configuration.getCammProtocol();
	}

	@Override  // from AbstractVersionableDataSource
	public CMDataSourceConfiguration getConfiguration() 
	{
		return configuration;
	}

	/**
	 * Reports its outcome through fields instead of a return value: errorMessage is "" on success
	 * or names the exception type and message; the result stays unchanged on failure. The ccl
	 * argument and site number are not used here.
	 */
	public void getPatientStudies(String cernerPersonId, String cernerSiteNumber, PatientIdentifier patientIdentifier, StudyFilter studyFilter, Object ccl) 
	{
		errorMessage = "";
		eventCompleted = false;
		
		try 
		{
			CammResult result = getPatientDocumentSets(cernerPersonId, patientIdentifier, studyFilter);  
			// A null result, returned when the query gives no response, is stored as null and
			// logged as "null".
			setResult(result);
			logger.debug("DocumentSetResult completed. Size: " + (result == null ? "null" : result.getStudies().size()));

		} 
		catch (MethodException e) 
		{
			errorMessage = "CAMM - Method Exception: " + e.getMessage();
		} 
		catch (ConnectionException e) 
		{
			errorMessage = "CAMM - ConnectionException: " + e.getMessage();
		}
		catch (InterruptedException e) 
		{
			errorMessage = "CAMM - InterruptedException: " + e.getMessage();
		}
		eventCompleted = true;
	}

	/**
	 * Turns a person id and filter into a CammResult in two steps, cmQuery and then CMTranslator,
	 * with patientIdentifier used only for logging and translation. Every failure leaves as a
	 * MethodException or ConnectionException; any other exception, such as a malformed URL, is
	 * wrapped in a MethodException.
	 */
	private CammResult getPatientDocumentSets(String cernerPersonId, PatientIdentifier patientIdentifier, StudyFilter studyFilter)
	throws MethodException, ConnectionException, InterruptedException 
	{
		String patientId = patientIdentifier.getValue();
		logger.info("getPatientDocumentSets (CAMM) for Transaction [" + transactionId + "], patientId [" + patientId + "].");
		try
		{
			List<CMQResponseData> cammResponse = cmQuery(studyFilter, cernerPersonId, configuration);
			// No converted response means no translation; null goes back to getPatientStudies as
			// the result.
			if (cammResponse == null)
				return null;
			
			CMTranslator cmTranslator = new CMTranslator();
			CammResult result = cmTranslator.translate(patientIdentifier, cammResponse, configuration);
	
			transactionContext.addDebugInformation("CammResult: " + 
					 (result == null ? "null" : "count = " + result.getStudies().size() ));
			logger.info("Step 2e: getPatientDocumentSets (CAMM) " + 
					 (result == null ? "returned null!" : "count = " + result.getStudies().size() ) + " [time: " + httpQueryMilliSecs + " ms)");
			return result;
		}
		catch(MethodException mX)
		{
			String msg = "Error making CAMM Query Request: " + mX.getMessage();
			logger.error(msg, mX);
			throw new MethodException(mX);
		}
		catch (ConnectionException cX)
		{
			String msg = "Error Connecting to CAMM: ";
			String exceptionText = cX.getMessage();
			// A 1,200-character message is logged as its first 500 characters, but the new
			// exception below carries all 1,200.
			if (exceptionText.length() > logTextLimit)
				exceptionText = exceptionText.substring(0, logTextLimit);
			logger.error(msg + exceptionText);
			throw new ConnectionException(msg + cX.getMessage());
		}
		catch (Exception x)
		{
			logger.error("Error getting Query result", x);
			logger.error(x.getMessage());
			throw new MethodException(x);
		}
	}
	
	/**
	 * Use this method for locating images for a patient.
	 * @param filter - contains filter criteria like from and to dates.
	 * @param cPid - CAMM person identifier.
	 * @param config - data source configuration holding the service credentials.
	 * @return The list of query response entries that match the search criteria.
	 * @throws ConnectionException
	 * @throws MethodException
	 * @throws MalformedURLException 
	 */
	private List<CMQResponseData> cmQuery(StudyFilter filter, String cPid, CMDataSourceConfiguration config) 
	throws ConnectionException, MethodException, MalformedURLException
	{
		logger.debug("CAMM Query, filter: ");
		logger.debug("---------  CAMM personId: " + cPid);
		logger.debug("---------  begin date   : " +  (filter.getFromDate() != null ? filter.getFromDate().toString() : "null") );
		logger.debug("---------  end date     : " +  (filter.getToDate() != null ? filter.getToDate().toString() : "null") );
		
		// Placeholders such as "{cmPatientId}" in the path template are replaced with these values
		// when getWebResourceUrl builds the URL.
		Map<String,String> urlParameterKeyValues = new  HashMap<String, String>();
		urlParameterKeyValues.put("{cmPatientId}", cPid);
		
		StringBuilder cmQueryMediaPath = new StringBuilder("media?personId={cmPatientId}".length());
		cmQueryMediaPath.append("media?personId={cmPatientId}");
		
		// Date parameters are added only when at least one bound is set; with neither, the query
		// has the person id alone.
		if (filter.getFromDate() != null || filter.getToDate() != null)
		{
			String queryStartDate;
			// With no start date the lower bound is "0", the start of epoch time, so the end bound
			// alone limits the range.
			if (filter.getFromDate() == null)
				queryStartDate = "0";
			else
			{
				Long epochTimeMs = DateUtil.getEpochTime(filter.getFromDate());
				// The service takes seconds, so epoch milliseconds are divided by 1000:
				// 1,234,567,000 ms becomes "1234567".
				queryStartDate = Long.toString(epochTimeMs /1000 );
			}
			cmQueryMediaPath.append("&beginDate={beginDate}");
			urlParameterKeyValues.put("{beginDate}", queryStartDate);
			// Only the open "0" bound starts with 0, so it is logged at debug while a real bound
			// is logged at info.
			if (queryStartDate.startsWith("0"))
				logger.debug("CAMM - From date: " + queryStartDate);
			else
				logger.info("CAMM - From date: " +  queryStartDate);
			
			String queryEndDate;
			if (filter.getToDate() == null)
			{
				// With no end date, the bound is one day after now, so media stamped today is
				// still included.
				Long epochTimeMs = DateUtil.getEpochTime(DateUtil.addDays(new Date(), 1));
				queryEndDate = Long.toString(epochTimeMs /1000  );
			}
			else
			{
				// One day is added to the end date so that the whole end day is inside the range;
				// the value is then converted to seconds in the same way as the start.
				Long epochTimeMs = DateUtil.getEpochTime(DateUtil.addDays(filter.getToDate(), 1));
				queryEndDate = Long.toString(epochTimeMs /1000);
			}
			cmQueryMediaPath.append("&endDate={endDate}");
			urlParameterKeyValues.put("{endDate}", queryEndDate);
			if (queryEndDate.startsWith("0"))
				logger.debug("CAMM - To date  : " +  queryEndDate);
			else
				logger.info("CAMM - To date  : " +  queryEndDate);
		}

		
		String url = "";
		try
		{
			logger.debug("cmQuery path: " + cmQueryMediaPath.toString());
			url = getWebResourceUrl(cmQueryMediaPath.toString(), urlParameterKeyValues);
		}
		catch(ConnectionException ce)
		{
			throw new ConnectionException("cmQuery: Failed to compose URL source! Error:" + ce.getMessage());
		}

		// Credentials come from the config argument, but the timeouts and debug flag come from
		// this instance's configuration; a JSON response is requested.
		CMBasicAuthRestGetClient basicAuthClient = new CMBasicAuthRestGetClient(url, 
				 config.getCammServiceUser(),
				 config.getCammServicePwd().getValue(),
				 MediaType.APPLICATION_JSON_TYPE,
				 configuration.getCammConnectionTimeoutMs(),
				 configuration.getCammMetadataTimeoutMs(), 
				 getConfiguration().isCammDebug());
		
		logger.debug("cmQuery, Executing " + url);
		
		long timeInMillisFrom = System.currentTimeMillis();
		String jsonResponse = basicAuthClient.executeRequest(String.class);
		long timeInMillisTo = System.currentTimeMillis();
		// The elapsed wall-clock time of the request alone, kept for the log line in
		// getPatientDocumentSets.
		httpQueryMilliSecs = Long.toString( (timeInMillisTo - timeInMillisFrom));
		logger.debug("cmQuery, Transaction [" + transactionId + "] returned " + jsonResponse);
		
		List<CMQResponseData> result = CMJsonConverter.ConvertCammQueryJsonResponse(jsonResponse);
		logger.debug("cmQuery, result = " + (result == null ? null : "not null"));
		return result;
	}	

	private String getWebResourceUrl(String methodUri, Map<String,String> urlParameterKeyValues)
	throws ConnectionException
	{
		StringBuilder url = new StringBuilder();
		url.append(getCMConnectionPath());
		url.append("/");
		url.append(getCMRestServicePath());
		url.append("/");			
		url.append(RestProxyCommon.replaceMethodUriWithValues(methodUri, urlParameterKeyValues));
		return url.toString();
	}
	
	private String getCMConnectionPath()
	{
		CMDataSourceConfiguration config = getConfiguration();
		String cmConnectionUrl = (SECURE_CM_VIRTUAL_PROTOCOL.equalsIgnoreCase(getCMProtocol()) ? "https" : "http") + 
				"://" + 
				config.getCammServiceHost() + 
				(config.getCammServicePort() > 0 ? ":" + config.getCammServicePort() : ""); 
		logger.debug(cmConnectionUrl);
		return cmConnectionUrl;
	}	

	private String getCMRestServicePath()
	{
		return configuration.getCammServicePath();
	}
	
	/**
	 * Does nothing; results reach this proxy only through getPatientStudies.
	 */
	@Override
	public void processCCL(Object diagRpt) 
	{
		return;
	}

	public ImageStreamResponse getPatientDocument(String homeCommunityUid, String repositoryUniqueId,
			String documentId) 
	throws MethodException, ConnectionException, MalformedURLException
	{
		logger.debug("Creating CM Retrieve document request for document '" + homeCommunityUid + ":" + repositoryUniqueId + ":" + documentId + "'.");	
			
		Map<String,String> urlParameterKeyValues = new  HashMap<String, String>();
		// The id is URL-encoded before it goes into the path, so reserved characters cannot change
		// the path or query.
		String escapedDocumentId = encodeString(documentId);
		urlParameterKeyValues.put("{cmDocIdentifier}", escapedDocumentId);
		// The version is fixed at "0" for every retrieval.
		urlParameterKeyValues.put("{versionNum}", "0");
		
		StringBuilder cammDocumentPath = new StringBuilder("mediaContent/{cmDocIdentifier}?version={versionNum}".length());
		cammDocumentPath.append("mediaContent/{cmDocIdentifier}?version={versionNum}");

		
		String url = "";
		try
		{
			logger.debug("cmDocumentPath: " + cammDocumentPath.toString());
			url = getWebResourceUrl(cammDocumentPath.toString(), urlParameterKeyValues);
		}
		catch(ConnectionException ce)
		{
			throw new ConnectionException("getPatientDocument: Failed to compose URL source! Error:" + ce.getMessage());
		}

		// Unlike the query, any media type is accepted, since the body is raw document content.
		CMBasicAuthRestGetClient basicAuthClient = new CMBasicAuthRestGetClient(url, 
														 configuration.getCammServiceUser(),
														 configuration.getCammServicePwd().getValue(),
														 MediaType.WILDCARD_TYPE,
														 configuration.getCammConnectionTimeoutMs(),
														 configuration.getCammMetadataTimeoutMs(),  
														 getConfiguration().isCammDebug());
		
		logger.debug("Executing " + url);

		ImageStreamResponse imageStreamResponse = null;
		InputStream inputStream = basicAuthClient.getInputStreamResponse();
		// With no response stream, null is returned and the transaction context is not updated.
		if (inputStream != null)
		{
			// Wrapped with length 0, and the response is marked as uncompressed diagnostic quality
			// with a generic binary media type.
			imageStreamResponse = new ImageStreamResponse(new ByteBufferBackedImageInputStream(inputStream, 0));
			imageStreamResponse.setImageQuality(ImageQuality.DIAGNOSTICUNCOMPRESSED);
			imageStreamResponse.setMediaType("application/octet-stream");

			// The image format is recorded as "" when the response has none.
			transactionContext.setDataSourceImageFormatReceived(imageStreamResponse.getImageFormat() == null ? "" : 
								 imageStreamResponse.getImageFormat().toString());
			transactionContext.setDataSourceImageQualityReceived(imageStreamResponse.getImageQuality().toString());
		}
		return imageStreamResponse;
	}
	
	/**
	 * Uses form encoding, so "a b/c" becomes "a+b%2Fc"; a space turns into "+" rather than "%20".
	 */
	protected String encodeString(String value)
	throws MethodException
	{
		try
		{
			return URLEncoder.encode(value, utf8);
		}
		catch(UnsupportedEncodingException ueX)
		{
			throw new MethodException(ueX);
		}
	}	
	
	public Boolean isEventCompleted() 
	{
		return eventCompleted;
	}

	@Override
	public String getErrorMessage() 
	{
		return errorMessage;
	}

	@Override
	public Object getResult() 
	{
		return cammResult;
	}
	
	/**
	 * The argument is cast to CammResult, so any other type throws ClassCastException; null is
	 * accepted and stored.
	 */
	public void setResult(Object result) 
	{
		cammResult = (CammResult)result;
	}

	/**
	 * Ignores the results it is given, so getResult returns only what getPatientStudies stored.
	 */
	@Override
	public void addOtherResults(Object studyResults) throws MethodException {
	}
}
