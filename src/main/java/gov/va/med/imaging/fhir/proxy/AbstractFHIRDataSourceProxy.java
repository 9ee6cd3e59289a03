/*
 * Subclasses supply query(). getPatientStudies resets the error, runs the query and stores its
 * answer, then sets eventCompleted whether or not the query threw. Callers wait for
 * isEventCompleted and then read getResult, or getErrorMessage, where an empty text means success.
 * processCCL and addOtherResults do nothing here and are the hooks that subclasses override to
 * merge in results of other listeners.
 */
package gov.va.med.imaging.fhir.proxy;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cm.async.CMEventListenerInterface;
import gov.va.med.imaging.cm.configuration.FHIRConfiguration;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.transactioncontext.TransactionContext;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the FHIR listener proxies: runs the subclass's query on the listener thread and keeps
 * its result, or the failure as "<NAME> - <exception>: <message>" (never thrown).
 */
abstract class AbstractFHIRDataSourceProxy
extends AbstractVersionableDataSource
implements CMEventListenerInterface
{
	private final static Logger logger = LogManager.getLogger(AbstractFHIRDataSourceProxy.class);
	/**
	 * Protocol handed to AbstractVersionableDataSource.
	 */
	private final static String FHIR_PROTOCOL = "cm";

	protected final FHIRConfiguration configuration;
	protected final FHIRRestClient client;
	// captured on the request thread, the listener runs on its own thread
	private final TransactionContext transactionContext = TransactionContextFactory.get();
	private final String name;

	private Boolean eventCompleted = false;
	/**
	 * Empty, not null, stands for no failure.
	 */
	private String errorMessage = "";
	/**
	 * Not cleared when a run starts, so after a failed query it still holds any earlier run's
	 * result, or null if there was none.
	 */
	private Object result;

	AbstractFHIRDataSourceProxy(String name, ResolvedArtifactSource resolvedArtifactSource, FHIRConfiguration configuration, 
			String accessToken)
	{
		super(resolvedArtifactSource, FHIR_PROTOCOL);
		this.name = name;
		this.configuration = configuration;
		// One client per proxy, bound to the access token given here.
		this.client = new FHIRRestClient(configuration, accessToken);
	}

	@Override
	public void getPatientStudies(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier,
			StudyFilter studyFilter, Object ccl)
	{
		eventCompleted = false;
		errorMessage = "";
		long timeInMillisFrom = System.currentTimeMillis();
		try
		{
			result = query(personId, cernerSiteNumber, patientIdentifier, ccl);
			// Elapsed time is recorded only on success.
			transactionContext.addDebugInformation(name + " completed [time: " + (System.currentTimeMillis() - timeInMillisFrom) + " ms]");
		}
		catch(Exception x)
		{
			// The failure is not rethrown; only errorMessage changes.
			fail(x);
		}
		// Set after failures too, so completion alone does not mean success.
		eventCompleted = true;
	}

	/**
	 * @return this listener's result
	 */
	protected abstract Object query(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier, Object ccl)
	throws Exception;

	protected void fail(Exception x)
	{
		logger.error(name + " failed for Transaction [" + transactionContext.getTransactionId() + "]", x);
		// For example, name "DOCREF" and a JSONException with message "x" give "DOCREF -
		// JSONException: x".
		errorMessage = name + " - " + x.getClass().getSimpleName() + ": " + x.getMessage();
	}

	/**
	 * @return the id at the end of a reference such as "Binary/{id}"
	 */
	protected static String getReferencedId(String reference)
	{
		// "Binary/123" gives "123". Text without a slash comes back whole, because lastIndexOf
		// gives -1 and the substring starts at 0.
		return reference.substring(reference.lastIndexOf('/') + 1);
	}

	@Override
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
		return result;
	}

	@Override
	public void processCCL(Object cclResult)
	{
	}

	@Override
	public void addOtherResults(Object studyResults) throws MethodException
	{
	}
}
