/*
 * Queries a CCL REST service for a patient's non-DICOM study records and exposes the outcome
 * through a poll-style listener interface. The constructor captures the current transaction
 * context and then, under a class-wide lock, registers the "ccl" or "ccls" virtual URL protocol if
 * the registration reports it is not yet registered. getPatientStudies drives getPatientSIUIDs,
 * which builds a parameterized query path, expands it into a full http or https URL, runs a
 * basic-auth GET for JSON and converts the reply. The result and any error text are kept in
 * instance fields, so callers poll isEventCompleted before reading getResult or getErrorMessage.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NonDicomCCLDataSourceProxy 
extends AbstractVersionableDataSource
implements CMEventListenerInterface
{

	private final static Logger logger = LogManager.getLogger(NonDicomCCLDataSourceProxy.class);
	private final static String SECURE_CCL_VIRTUAL_PROTOCOL = "ccls";
	private final static String CCL_VIRTUAL_PROTOCOL = "ccl";
	private final static String utf8="UTF-8";

	private final CCLDataSourceConfiguration configuration;

	private final TransactionContext transactionContext;
	
	/**
	 * Static, so it is shared by every instance, and each protocol registration replaces it.
	 */
	private static URLConnection cclConnection;
	private String transactionId = null;
	
	private ProtocolRegistration protocolReg;
	
	private boolean taskCompleted;				// true once getPatientStudies has finished
	private String errorMessage;				// used by the calling object, should the sync-async operation timeout or fail to complete
	/**
	 * Elapsed time of the last HTTP query in milliseconds, as text. It stays empty until a query
	 * has run and is only used in log output.
	 */
	private String httpQueryMilliSecs = "";
	
	/**
	 * Reset to null at the start of each getPatientStudies call, so a failed query leaves it null.
	 */
	private List<CCLQResponse> cclResponse;
	
	public NonDicomCCLDataSourceProxy(ResolvedArtifactSource resolvedArtifactSource, CCLDataSourceConfiguration cclConfiguration)
			throws ConnectionException {
		
		super(resolvedArtifactSource, cclConfiguration.getCclProtocol());
		this.transactionContext = TransactionContextFactory.get();
		this.transactionId = this.transactionContext.getTransactionId();
		this.configuration = cclConfiguration;
		
		// protocolReg has no initializer and nothing sets it before this point, so this branch
		// runs on each construction.
		if (this.protocolReg == null) {
			this.protocolReg = new ProtocolRegistration(this.configuration.getCclProtocol());
			validateProtocolRegistration(this.configuration.getCclProtocol());
		}
	}
	
	/**
	 * The lock is on the ProtocolRegistration class, not on this instance, so checking and
	 * registering cannot interleave across instances.
	 */
	public void validateProtocolRegistration(String virtualProtocol) throws RegisterProtocolException {
		// to attempt to rule out any threading issue calling the same method on different PUCs
		synchronized (ProtocolRegistration.class) {
			// check protocol registration first
			if (!protocolReg.isProtocolHandlerRegistered()) {
				registerProtocolHandler(virtualProtocol);
			}
		} 
	}
	
	/**
	 * The protocol name is matched case-insensitively. The connection must open before the virtual
	 * protocol is registered, and a failed connect throws before any registration. An unrecognized
	 * name only logs an error and throws nothing, so the caller carries on unregistered.
	 */
	public void registerProtocolHandler(String protocol) throws RegisterProtocolException {
		
		logger.debug("registering protocol: " + protocol);
		// Built from the configured URL protocol, host and port, which are independent of the
		// "ccl"/"ccls" name used to pick the branch below.
		URL cclConnectionUrl = this.protocolReg.createConnectionUrl(this.configuration.getCclUrlProtocol(), this.configuration.getCclServiceHost(), this.configuration.getCclServicePort());
		
		if (CCL_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol)) {
			cclConnection = new CCLConnection(cclConnectionUrl);
			
			try {
				cclConnection.connect();
			} catch (IOException ioX) {
				logger.error("Failed to connect to CM protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			
			// used by URLStreamHandler
			protocolReg.registerVirtualProtocol(getConfiguration().getCclServicePort()); 

		} else if (SECURE_CCL_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol)) {
			// create secure connection URL
			cclConnection = new CCLSConnection(cclConnectionUrl);
			
			try {
				// try to connect
				cclConnection.connect();
			} catch (IOException ioX) {
				logger.error("Failed to connect to CMS protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			
			// used by URLStreamHandler
			protocolReg.registerSecureVirtualProtocol(
					this.configuration.getCclServiceHost(), 
					this.configuration.getCclServicePort(),
					this.configuration.getKeystoreUrl(), 
					this.configuration.getKeystorePwd().getValue(),
					this.configuration.getTruststoreUrl(), 
					this.configuration.getTruststorePwd().getValue(),
					this.configuration.getCclConnectionTimeoutMs()
					);

		} else {
			logger.error("Protocol '" + protocol + "' is not registered with a socket factory.");
		}
		
		// Reports the outcome by asking the registration object again rather than trusting the
		// branch taken, which also covers the unrecognized-name case.
		if (this.protocolReg.isProtocolHandlerRegistered()) {
			logger.debug("Protocol '" + protocol + "' registered successfully.");
		} else {
			logger.debug("Protocol '" + protocol + "' failed to register.");
		}
	}

	private String getCclProtocol() {
		return this.configuration.getCclProtocol();
	}

	@Override
	public CCLDataSourceConfiguration getConfiguration() {
		return this.configuration;
	}
	
	/**
	 * Clears the state before running, turns each of the three checked exceptions into a prefixed
	 * message, and sets the completion flag at the end on success or failure alike, so a poller
	 * always sees completion with either a result or an error message.
	 */
	public void getPatientStudies(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier,
			StudyFilter studyFilter, Object ccl) {
		
		this.taskCompleted = false;
		this.errorMessage = "";
		this.cclResponse = null;
		
		try {
			this.cclResponse = getPatientSIUIDs(personId, studyFilter);
			
		} catch (MethodException e) {
			this.errorMessage = "ND-CCL - MethodException: " + e.getMessage();
						
		} catch (ConnectionException e) {
			this.errorMessage = "ND-CCL - ConnectionException: " + e.getMessage();
						
		} catch (InterruptedException e) {
			this.errorMessage = "ND-CCL - InterruptedException: " + e.getMessage();
			
		}	
		
		this.taskCompleted = true;

	}
	
	public List<CCLQResponse> getPatientSIUIDs(String cernerPersonId, StudyFilter filter) 
	throws MethodException, ConnectionException, InterruptedException
	{
		logger.info("getPatientSIUIDs (ND-CCL) for Transaction [" + this.transactionId + "], personId [" + cernerPersonId + "].");

		try {
			List<CCLQResponse> result = cclQuery(cernerPersonId, filter);
			// When conversion yields null, debug info is skipped and null goes back to
			// getPatientStudies, leaving the result null with an empty error message.
			if (result == null)
				return null;
						
	        // Transaction Context implementation that saves debug info (ListTransactionContext) will add this to a list 
	        // and won't contain too much data in the log. 				
			transactionContext.addDebugInformation("ND-CCL Result: " + (result == null ? "null" : "count = " + result.size()) );
			logger.info("Step 2b: getPatientSIUIDs (ND-CCL) " + (result == null ? "returned null!" : "count = " + result.size()) + " [time: " + this.httpQueryMilliSecs + " ms]");

		    return result;
		
		} catch (MethodException mX) {
			
			String msg = "Error making Ccl Query Request: " + mX.getMessage();
			System.err.println(msg);
			logger.error(msg, mX);
			// Each branch rewraps the exception, and any other exception becomes a
			// MethodException, so callers see only the declared types.
			throw new MethodException(mX);

		} catch (ConnectionException cX) {
			
			String msg = "Error Connecting to CCL ";
			System.err.println(msg);
			logger.error(msg, cX);
			throw new ConnectionException(cX);
							
		} catch (Exception x) {
			logger.error("Error getting CCL Query result", x);
			logger.error(x.getMessage());
			
			throw new MethodException(x);
		}
	}
		

	private List<CCLQResponse> cclQuery(final String personId, StudyFilter filter) 
	throws ConnectionException, MethodException, MalformedURLException
	{
	
		// get the request dates from the study filter
		Date startDate = filter.getFromDate();
		Date endDate = filter.getToDate();
		
		logger.debug("ND-CCL Patient Query with date range: ");
		logger.debug("---------  Ccl personId: " + personId);
		logger.debug("---------  begin date   : " + (startDate != null ? startDate.toString() : "null"));
		logger.debug("---------  end date     : " + (endDate != null ? endDate.toString() : "null"));
		
		// The capacity equals the template's length, and the builder grows as
		// fillCCLQueryParameters appends. With both dates given, the path becomes
		// "?parameters=MINE,{personId},0,{beginDate},{endDate}".
		StringBuilder cclQueryMediaPath = new StringBuilder("?parameters=MINE,{personId}".length());
		cclQueryMediaPath.append("?parameters=MINE,{personId}");	
	    
		// set up the values for replacing the URL with the parameters
		Map<String, String> urlParameterKeyValues = new HashMap<String, String>();
		fillCCLQueryParameters(personId, startDate, endDate, urlParameterKeyValues, cclQueryMediaPath);
		
		String url = "";				
		try {
			logger.debug("ND-CCL Query path: "+cclQueryMediaPath);
            // The braced placeholders in the path are keys of urlParameterKeyValues, which
            // supplies the values placed into the URL.
            url = getWebResourceUrl(cclQueryMediaPath.toString(), urlParameterKeyValues);
        } catch (ConnectionException ce) {
            throw new ConnectionException("cmQuery: Failed to compose URL source! Error:"+ce.getMessage());
        } 
        
        // Credentials, both timeouts and the debug flag all come from the configuration, and a new
        // client is built for each query.
        CCLBasicAuthRestGetClient basicAuthClient = new CCLBasicAuthRestGetClient(url, 
        		this.configuration.getCclServiceUser().getValue(),
        		this.configuration.getCclServicePwd().getValue(), 
        		MediaType.APPLICATION_JSON_TYPE, 
        		this.configuration.getCclConnectionTimeoutMs(), 
        		this.configuration.getCclMetadataTimeoutMs(),
        		this.getConfiguration().isDebug());
        
        logger.debug("ND-cclQuery, Executing " + url);
    	
        // executing the request
        long timeInMillisFrom = System.currentTimeMillis();
                
        String jsonResponse = basicAuthClient.executeRequest(String.class);
        
        long timeInMillisTo = System.currentTimeMillis();
        // Stored so getPatientSIUIDs can log the duration once the query returns.
        this.httpQueryMilliSecs = Long.toString((timeInMillisTo - timeInMillisFrom));
        logger.debug("ND-cclQuery, Transaction ["+this.transactionId+"] returned "+jsonResponse);
        
        try {
        	return CCLJsonConverter.ConvertNonDicomCclQueryJsonResponse(jsonResponse);
		} catch (MethodException me) {
			throw new MethodException("ND-cclQuery: Failed to parse JSON response! Error:"+me.getMessage());
		}
	}
	
	public String getWebResourceUrl(String methodUri, Map<String, String> urlParameterKeyValues) throws ConnectionException 
	{
        StringBuilder url = new StringBuilder();
        url.append(getCclConnectionPath());
        url.append("/").append(getCclRestServicePath());
        url.append("/").append(RestProxyCommon.replaceMethodUriWithUrlEncodedValues(methodUri, urlParameterKeyValues));
        return url.toString();
	}
	
	private String getCclConnectionPath() {
		CCLDataSourceConfiguration config = getConfiguration();
		// https is chosen only for "ccls", matched case-insensitively. The port suffix is dropped
		// when the port is zero or negative.
		String cclConnectionUrl = (SECURE_CCL_VIRTUAL_PROTOCOL.equalsIgnoreCase(getCclProtocol()) ? "https" : "http") + "://" + 
										config.getCclServiceHost() + 
										(config.getCclServicePort() > 0 ? ":" + config.getCclServicePort() : "");
		logger.debug(cclConnectionUrl);
		return cclConnectionUrl;
	}
	
	private String getCclRestServicePath(){
		return this.configuration.getNonDicomCclServicePath();
	}
	
	public void fillCCLQueryParameters(String personId, Date startDate, Date endDate, 
			Map<String, String> urlParameterKeyValues,  StringBuilder cclQueryMediaPath)
	{	
	    // personId Parameter
		urlParameterKeyValues.put("{personId}", personId);
		
		// Set the results build option
		cclQueryMediaPath.append(",0");
		
		// The parameters are positional, so a begin date is always written whenever any date is
		// present. If only an end date is given, getCCLQueryDate(null) supplies the fixed fallback
		// begin value. If only a start date is given, the end parameter is left off.
		if (startDate != null || endDate != null) {
		    // Handle begin date parameter
		    String queryStartDate = getCCLQueryDate(startDate);
		    cclQueryMediaPath.append(",{beginDate}");
		    urlParameterKeyValues.put("{beginDate}", queryStartDate);	 
		    
		    logger.info("ND-CCL - From date: " + queryStartDate);
		    
		    // Handle the end date parameter			
		    if (endDate != null) {
		    	Calendar calEndDate = Calendar.getInstance();
		    	calEndDate.setTime(endDate);
		    	// Moves the end to the start of the following day, so records from anywhere within
		    	// the requested end day fall inside the range.
		    	calEndDate.add(Calendar.DAY_OF_MONTH, 1); // adjust for end of day vice beginning
		    	endDate = calEndDate.getTime();
		    	
			    String queryEndDate = getCCLQueryDate(endDate);
			    cclQueryMediaPath.append(",{endDate}");
			    urlParameterKeyValues.put("{endDate}", queryEndDate);	 		
			    
			    logger.info("ND-CCL - To date  : " + queryEndDate);
		    }
		}
	}
	
	private String getCCLQueryDate(Date queryDate)
	{
		// Fallback returned when no date is given.
		String cclDate = "01-JAN-1970 00:00";
		if (queryDate != null) {
			
		    Boolean includeTime=false;
		    // Shifts the local date to GMT through DateUtil before formatting, with the
		    // time-inclusion flag off.
		    Date gmtDate = DateUtil.localDateToGmt(queryDate, includeTime);

		    // Locale.US keeps the month abbreviations in English. Uppercasing then gives text
		    // shaped like "DD-MON-YYYY HH:MM", and the caret wrapping below delimits it inside the
		    // parameter list.
		    DateFormat ccldf = new SimpleDateFormat ("dd-MMM-yyyy HH:mm", Locale.US);	
		    cclDate = ccldf.format(gmtDate);
		    cclDate = cclDate.toUpperCase();
		}
		return "^" + cclDate + "^";	
	}
	
	/**
	 * Form-encodes the value in UTF-8, so a space becomes "+". The checked encoding exception is
	 * wrapped as a MethodException.
	 */
	protected String encodeString(String value)
			throws MethodException
	{
		try{
			return URLEncoder.encode(value, utf8);
		}
		catch(UnsupportedEncodingException ueX){
			throw new MethodException(ueX);
		}
	}

	/**
	 * Becomes true only at the end of getPatientStudies and is reset to false when the next call
	 * starts.
	 */
	public Boolean isEventCompleted() {
		return this.taskCompleted;		
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public List<CCLQResponse> getResult() {
		return this.cclResponse;
	}

	/**
	 * Left empty, so this listener takes no action on a pushed CCL result.
	 */
	@Override
	public void processCCL(Object cclResult) {
		// do nothing
	}

	/**
	 * Stores the object as the result list with no query. The cast is unchecked, so the element
	 * type is not verified here.
	 */
	public void setResult(Object result) {
		this.cclResponse = (List<CCLQResponse>)result;
	}
	
	/**
	 * Left empty, so extra study results handed to this listener are ignored.
	 */
	@Override
	public void addOtherResults(Object studyResults) throws MethodException {
		// do nothing
		
	}

}
