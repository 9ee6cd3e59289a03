/*
 * Queries a CCL REST service for a person's CCL records and converts the JSON reply into a list of
 * CCLQResponse objects. Construction registers a "ccl" or "ccls" virtual protocol handler and
 * opens a connection held in a static field that all instances share. A query builds a parameter
 * template from the person id and optional dates, fills it into a full URL, and runs a basic-auth
 * GET that expects JSON. getPatientStudies is the listener entry point: it runs the query and
 * stores the result, the error text and a completion flag in fields. Callers then read those
 * fields through isEventCompleted, getErrorMessage and getResult.
 */
package gov.va.med.imaging.cm.proxy;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.DateUtil;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cm.CCLQResponse;
import gov.va.med.imaging.cm.async.CMEventListenerInterface;
import gov.va.med.imaging.cm.configuration.CCLDataSourceConfiguration;
import gov.va.med.imaging.cm.rest.proxy.CCLBasicAuthRestGetClient;
import gov.va.med.imaging.cm.translator.CCLJsonConverter;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.datasource.ProtocolRegistration;
import gov.va.med.imaging.datasource.exceptions.RegisterProtocolException;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.proxy.rest.RestProxyCommon;
import gov.va.med.imaging.transactioncontext.TransactionContext;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;
import gov.va.med.imaging.url.ccl.CCLConnection;
import gov.va.med.imaging.url.ccls.CCLSConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CCLDataSourceProxy
extends AbstractVersionableDataSource
implements CMEventListenerInterface
{
	private static final Logger logger = LogManager.getLogger(CCLDataSourceProxy.class);
	/**
	 * Both protocol names are compared ignoring case against the configured protocol, so "CCLS"
	 * picks the secure path too.
	 */
	private final static String SECURE_CCL_VIRTUAL_PROTOCOL = "ccls";
	private final static String CCL_VIRTUAL_PROTOCOL = "ccl";
	private final static String utf8 = "UTF-8";
		
	private final CCLDataSourceConfiguration configuration;
	
	/**
	 * Static, so each registration replaces the connection for every instance, not just this one.
	 */
	private static URLConnection cclConnection;
	
	/**
	 * Captured once per instance; its transaction id is copied in the constructor and only used to
	 * tag log lines and debug information.
	 */
	private final TransactionContext transactionContext = TransactionContextFactory.get();
	private String transactionId = null;
	private ProtocolRegistration protocolReg;
	/**
	 * The fields from here to httpQueryMilliSecs are per-call state, overwritten by every
	 * getPatientStudies call, so one instance serves one query at a time.
	 */
	private boolean taskCompleted;
	private String errorMessage;
	private Object cclResponse;	
	/**
	 * Set by cclQuery to the elapsed milliseconds of the HTTP request and read afterwards by
	 * getPatientSIUIDs for its timing log.
	 */
	private String httpQueryMilliSecs = "";
	

	public CCLDataSourceProxy(ResolvedArtifactSource resolvedArtifactSource, 
			CCLDataSourceConfiguration cclConfiguration) 
			throws ConnectionException
	{
		super(resolvedArtifactSource, cclConfiguration.getCclProtocol());
		transactionId = this.transactionContext.getTransactionId();
		
		this.configuration = cclConfiguration;
		
		// protocolReg has no initializer, so in the constructor this test is always true and every
		// instance builds its own registration.
		if(this.protocolReg == null) {
			this.protocolReg = new ProtocolRegistration(this.configuration.getCclProtocol());
			validateProtocolRegistration(this.configuration.getCclProtocol());
		}
	}

	public void validateProtocolRegistration(String virtualProtocol) 
		throws RegisterProtocolException
	{
		// The check and the registration run under the class-wide ProtocolRegistration lock, so
		// concurrent constructions cannot interleave them.
		synchronized(ProtocolRegistration.class) {
			if(! protocolReg.isProtocolHandlerRegistered()) {					
				registerProtocolHandler(virtualProtocol);
			}
		}
	}

	public void registerProtocolHandler(String protocol) 
	throws RegisterProtocolException
	{
		logger.debug("registering protocol: " + protocol);
		// The connection URL comes from the configured URL protocol, host and port, not from the
		// virtual protocol name passed in.
		URL cclConnectionUrl = protocolReg.createConnectionUrl(
				this.configuration.getCclUrlProtocol(),
				this.configuration.getCclServiceHost(),  
				this.configuration.getCclServicePort());	
		
		if(CCL_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol)) {
			CCLDataSourceProxy.cclConnection = new CCLConnection(cclConnectionUrl);
			try
			{
				// The connection is opened before registering. On an IOException the registration
				// step is skipped and the error is rethrown as RegisterProtocolException.
				CCLDataSourceProxy.cclConnection.connect();
			}
			catch(IOException ioX)
			{
				logger.error("Failed to connect to CM protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			this.protocolReg.registerVirtualProtocol(getConfiguration().getCclServicePort());
		} 
		else if(SECURE_CCL_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol)) {
			CCLDataSourceProxy.cclConnection = new CCLSConnection(cclConnectionUrl);
			try
			{
				CCLDataSourceProxy.cclConnection.connect();
			}
			catch(IOException ioX)
			{
				logger.error("Failed to connect to CMS protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			// Secure registration also needs the keystore and truststore locations, their
			// passwords and the connection timeout.
			this.protocolReg.registerSecureVirtualProtocol(
					this.configuration.getCclServiceHost(),
					this.configuration.getCclServicePort(),
					this.configuration.getKeystoreUrl(),
					this.configuration.getKeystorePwd().getValue(),
					this.configuration.getTruststoreUrl(),
					this.configuration.getTruststorePwd().getValue(),
					this.configuration.getCclConnectionTimeoutMs());
		}
		else {
			// An unknown protocol is only logged: no connection is made, no exception is thrown,
			// and the check below reports failure.
			logger.error("Protocol '" + protocol + "' is not registered with a socket factory.");
		}

		// A failed registration is reported only at debug level; the caller gets no exception for
		// it.
		if(this.protocolReg.isProtocolHandlerRegistered()) {
			logger.debug("Protocol '" + protocol + "' registered successfully.");
		}
		else {
			logger.debug("Protocol '" + protocol + "' failed to register.");
		}
	}
	
	private String getCclProtocol()
	{
		return this.configuration.getCclProtocol();
	}
	
	@Override
	public CCLDataSourceConfiguration getConfiguration() {
		return this.configuration;
	}
	
	public void getPatientStudies( 
			String personId, 
			String cernerSiteNumber, 
			PatientIdentifier patientIdentifier, 
			StudyFilter studyFilter, 
			Object ccl)
	{
		// Reset before the query so readers of the event state never see a previous call's result
		// or error while this one runs.
		this.taskCompleted = false;
		this.errorMessage = "";
		this.cclResponse = null;
		
		try
		{			
			// Only personId and studyFilter reach the query. Every exception is caught below and
			// turned into a prefixed error message, so this method never throws.
			this.cclResponse = getPatientSIUIDs( personId, studyFilter);
		}
		catch(MethodException methodX)
		{
			this.errorMessage = "CCL - MethodException: " + methodX.getMessage();
		}	
		catch(ConnectionException connectionX)
		{
			this.errorMessage = "CCL - ConnectionException: " + connectionX.getMessage();
		}		
		catch(Exception x)
		{
			this.errorMessage = "CCL - Exception: " + x.getMessage();
		}
		// Set whether the query succeeded or failed; success shows as an empty errorMessage.
		this.taskCompleted = true;
   }
   
	/**
	 * @param cernerPersonId - input Cerner Person ID
	 * @return a List<CCLQResponse> of CCL Siuids matching caller parameters, or null if the
	 * query returned none.
	 * @throws MethodException - upon model to web service protocol errors.
	 * @throws ConnectionException - upon communication transport errors.
	 */
	public List<CCLQResponse> getPatientSIUIDs(
			String cernerPersonId,
			StudyFilter filter )
	throws MethodException, ConnectionException, InterruptedException
	{
		logger.info("getPatientSIUIDs (CCL) for Transaction [" + transactionId + "], personId [" + cernerPersonId  + "].");
		try
		{
			List<CCLQResponse> result = cclQuery(cernerPersonId, filter);
			// A null from cclQuery is passed straight back without the debug entry or the timing
			// log.
			if(result == null)
				return null;
			
			this.transactionContext.addDebugInformation("CCL Result: " + 
					(result == null ? "null" :
						"count = " + result.size()));				
			logger.info("Step 2a: getPatientSIUIDs (CCL) " +
				(result == null ? "returned null!" :
				"count = " + result.size()) + " [time: " + httpQueryMilliSecs + " ms]"   );
			
			return result;
		}
		catch(MethodException mX)
		{
			String msg = "Error making Ccl Query Request: " + mX.getMessage();
			System.err.println(msg);
			logger.error(msg, mX);
			throw new MethodException(mX);
		}
		catch(ConnectionException cX)
		{
			String msg = "Error Connecting to CCL ";
			System.err.println(msg);
			logger.error(msg, cX);
			throw new ConnectionException(cX);
		}
		catch (Exception x)
		{
			logger.error("Error getting CCL Query result",
					x);
			logger.error(x.getMessage());
			throw new MethodException(x);
		}
	}		
	
	private List<CCLQResponse> cclQuery( 
			final String personId, 
			final StudyFilter filter) 
		throws ConnectionException, MethodException, MalformedURLException
	{
			Date startDate = filter.getFromDate(); 		
			Date endDate = filter.getToDate(); 
			
			logger.debug("Ccl Patient Query with date range: ");
			logger.debug("---------  Ccl personId: " + personId);
			logger.debug("---------  begin date   : " + (startDate != null ? startDate.toString() : "null"));
			logger.debug("---------  end date     : " + (endDate != null ? endDate.toString() : "null"));
	
			// The template always starts with the MINE parameter and a {personId} placeholder, and
			// fillCCLQueryParameters appends to it.
			StringBuilder cclQueryMediaPath = new StringBuilder("?parameters=MINE,{personId}".length());
			cclQueryMediaPath.append("?parameters=MINE,{personId}");
	
			// prepare parameter value map with Ccl Query params substitution
			Map<String, String> urlParameterKeyValues = new HashMap<String, String>();
	
			// ***
			// determine the query parameters (personId (only needed), begin date and end date windows
			// ***
			// with Ccl specific query format
			fillCCLQueryParameters(personId, startDate, endDate, urlParameterKeyValues, cclQueryMediaPath);
			String url = "";
			try {
				logger.debug("CCL Query path: " + cclQueryMediaPath.toString());
				url = getWebResourceUrl(cclQueryMediaPath.toString(), urlParameterKeyValues);			
			}
			catch (ConnectionException ce) {
				throw new ConnectionException("cmQuery: Failed to compose URL source! Error:" + ce.getMessage());
			}
			
			
			// Each query builds a fresh client with the configured basic-auth credentials, the two
			// timeouts and the debug flag, and asks for JSON.
			CCLBasicAuthRestGetClient basicAuthClient = new CCLBasicAuthRestGetClient(
					url, 
					this.configuration.getCclServiceUser().getValue(), 
					this.configuration.getCclServicePwd().getValue(),
					MediaType.APPLICATION_JSON_TYPE,
					this.configuration.getCclConnectionTimeoutMs(),
					this.configuration.getCclMetadataTimeoutMs(),
					getConfiguration().isDebug());
	
			logger.debug("cclQuery, Executing " + url);
			// Only the executeRequest call is timed; URL building and JSON parsing are excluded
			// from httpQueryMilliSecs.
			long timeInMillisFrom = System.currentTimeMillis();			
			String jsonResponse = basicAuthClient.executeRequest(String.class);
			long timeInMillisTo = System.currentTimeMillis(); 
			httpQueryMilliSecs = Long.toString(timeInMillisTo - timeInMillisFrom);
			logger.debug("cclQuery, Transaction [" + transactionId + "] returned " + jsonResponse);
			
			List<CCLQResponse> result = new ArrayList<CCLQResponse>();
			try {
				result = CCLJsonConverter.ConvertCclQueryJsonResponse(jsonResponse);
			}
			catch (MethodException me) {
				throw new MethodException("cclQuery: Failed to parse JSON response! Error:" + me.getMessage());
			}
			
			String outString = "cclQuery, result: " + System.lineSeparator();
			//for debug testing
			if(result != null && result.size() > 0)			{
				for(int i=0; i < result.size(); i++) {
					outString += "#"+(i+1)+ " -> " + result.get(i).toString() + System.lineSeparator();
				}
			}
			else {
				outString += " NONE, Empty list !" + System.lineSeparator();
			}
			logger.debug(outString);			
			
			return result;
	}
	
	public String getWebResourceUrl(
			// the query part of the path, with template keys to substitute
			String methodUri,

			// key/value pairs to replace in template values;
			Map<String, String> urlParameterKeyValues
			)
	throws ConnectionException
	{
		StringBuilder url = new StringBuilder();
		
		// http[s]://host[:port]
		url.append(getCclConnectionPath());
		url.append("/");
		
		// configured CCL REST service path
		url.append(getCclRestServicePath());
		url.append("/");

		// method URI with URL-encoded parameter values
		url.append(RestProxyCommon.replaceMethodUriWithUrlEncodedValues(methodUri, urlParameterKeyValues));
		
		return url.toString();
	}
	
	/**
	 * Not including the CCL service path.
	 * 
	 * @return http[s]://host:port
	 */
	private String getCclConnectionPath()
	{
		CCLDataSourceConfiguration config = getConfiguration();
		String cclConnectionUrl = (SECURE_CCL_VIRTUAL_PROTOCOL.equalsIgnoreCase(getCclProtocol()) ? "https" : "http") + 
				"://" + config.getCclServiceHost() + 
				(config.getCclServicePort() > 0 ? ":" + config.getCclServicePort() : "");
		logger.debug(cclConnectionUrl);
		return cclConnectionUrl;
	}
	
	
	/**
	 * @return the configured CCL REST service path
	 */
	private String getCclRestServicePath()
	{
		return this.configuration.getCclServicePath();
	}


	/**
	 * Fill the input parameters substituted in the Ccl Query:
	 * - provider personId and  
	 * - begin and end dates, optional
	 * @param personId             - Caller provided provider Person Id
	 * @param startDate            - Caller provided start date for study query, optional
	 * @param endDate              - Caller provided end date for study query, optional
	 * @param urlParameterKeyValues - Map containing the substituted input provided parameters
	 * @param cclQueryMediaPath    - String containing the template mask for substituted parameters
	 */
	public void fillCCLQueryParameters(
				final String personId, 
				Date startDate, Date endDate,
				Map<String, String> urlParameterKeyValues,
				StringBuilder cclQueryMediaPath) {
		
			// The key keeps its braces because it must match the placeholder text in the template
			// exactly.
			urlParameterKeyValues.put("{personId}", personId);  //is a must !

			// ",0" is always appended after the person id, before any dates.
			cclQueryMediaPath.append(",0");
			// optional begin date		
			if(startDate != null || endDate != null) 
			{
				String queryStartDate = getCCLQueryDate(startDate);
				cclQueryMediaPath.append(",{beginDate}");
				urlParameterKeyValues.put("{beginDate}", queryStartDate); 						
				logger.info("CCL - From date: " + queryStartDate);
				// optional end date
				if(endDate != null) 
				{	
					// plus one day to support inclusive search for this user endDate
					Calendar calEndDate = Calendar.getInstance();
					calEndDate.setTime(endDate);
					calEndDate.add(Calendar.DATE, 1);			
					endDate = calEndDate.getTime();			
					String queryEndDate = getCCLQueryDate(endDate);
					cclQueryMediaPath.append(",{endDate}");
					urlParameterKeyValues.put("{endDate}", queryEndDate);
					logger.info("CCL - To date  : " + queryEndDate);
			 }
		}		
	}

	/**
	 * Formats the date, converted to GMT without time of day, as ^DD-MMM-YYYY HH:MM^ in upper case.
	 * A null date gives ^01-JAN-1970 00:00^.
	 * 
	 * @param queryDate
	 */
	private String getCCLQueryDate(Date queryDate) {
		
		// This value is used for a null date, as happens when only an end date is given.
		String cclDate = "01-JAN-1970 00:00";
		
		if(queryDate != null) {			
			Boolean includeTime = false;
			Date gmtDate = DateUtil.localDateToGmt(queryDate, includeTime);
			// English month abbreviations whatever the default locale;
			// "dd-MMM-yyyy HH:mm" with upper-casing gives e.g. "05-MAR-2020 00:00".
			DateFormat ccldf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);  
			cclDate = ccldf.format(gmtDate);	  
			cclDate = cclDate.toUpperCase();
		}
		
		return "^"+ cclDate +"^";
	}
	
		
	/**
	 * Performs URL encoding of the named String.
	 * 
	 * @return An encoded String.
	 * @throws MethodException
	 */
	protected String encodeString(String value)
	throws MethodException
	{
		try
		{
			return URLEncoder.encode(value, utf8);
		}
		catch (UnsupportedEncodingException ueX)
		{
			// does not throw - no worries
			throw new MethodException(ueX);
		}
	}	
	
	
	/**
	 * True after any completed getPatientStudies call, successful or not; false during a call and
	 * before the first one.
	 */
	public Boolean isEventCompleted()
	{
		return this.taskCompleted;
	}

	@Override
	public String getErrorMessage()
	{
		// Null before the first call, empty after success, and a "CCL - ..." message after
		// failure.
		return this.errorMessage;
	}

	@Override
	public Object getResult()
	{
		// Null before the first call and after a failure; after success it is whatever
		// getPatientSIUIDs returned, possibly null.
		return this.cclResponse;
	}

	@Override
	public void processCCL(Object cclResult)
	{
	}


	public void setResult(Object result)
	{
		// Overwrites the stored result directly, leaving taskCompleted and errorMessage unchanged.
		this.cclResponse = result;
	}

	@Override
	public void addOtherResults(Object studyResults) throws MethodException {
		// Nothing to do here
		
	}

	
}
