package gov.va.med.imaging.cm.async;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.exchange.business.StudyFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One named query: the listener and the arguments it was registered with, run on its own thread
 * by executeAsync() and waited for up to its timeout by its CMAsyncThreadFactory.
 */
public class CMAsyncThread
{
	private final static Logger logger = LogManager.getLogger(CMAsyncThread.class);

	private final ThreadName name;
	private CMEventListenerInterface listener;
	private String cernerSiteNumber;
	private String personId;
	private PatientIdentifier patientIdentifier;
	private StudyFilter studyFilter;
	private int timeoutMs;
	private Object ccl;

	private Thread thread;
	private long startTimeMs;
	private long endTimeMs;
	/**
	 * Volatile because the worker thread writes it and the waiting thread reads it.
	 */
	private volatile String failure;

	CMAsyncThread(ThreadName name)
	{
		this.name = name;
	}

	ThreadName getName()
	{
		return name;
	}

	/**
	 * Stores the call to make. Note the order: site number before person id, the opposite of
	 * the listener's getPatientStudies.
	 */
	public void registerOnEventListener(CMEventListenerInterface listener, String cernerSiteNumber, String personId,
			PatientIdentifier patientIdentifier, StudyFilter studyFilter, int timeoutMs, Object ccl)
	{
		this.listener = listener;
		this.cernerSiteNumber = cernerSiteNumber;
		this.personId = personId;
		this.patientIdentifier = patientIdentifier;
		this.studyFilter = studyFilter;
		this.timeoutMs = timeoutMs;
		this.ccl = ccl;
	}

	/**
	 * Starts a thread running the listener's getPatientStudies with the registered arguments.
	 */
	public void executeAsync()
	{
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Only a RuntimeException escaping the listener is recorded in failure; the
					// listener keeps its own errors.
					listener.getPatientStudies(personId, cernerSiteNumber, patientIdentifier, studyFilter, ccl);
				}
				catch(RuntimeException x)
				{
					logger.error(name + " thread failed", x);
					failure = name + " failed: " + x;
				}
				// Recorded on both paths, so getStatus also shows a duration for failed runs.
				endTimeMs = System.currentTimeMillis();
			}
		}, "CM-" + name);
		// A thread still running after its timeout does not keep the JVM alive.
		thread.setDaemon(true);
		// The timeout counts from here, not from waitForCompletion, so time spent before waiting
		// is charged against it.
		startTimeMs = System.currentTimeMillis();
		logger.debug("Starting thread " + name + " (timeout " + timeoutMs + " ms)");
		thread.start();
	}

	public CMEventListenerInterface getListener()
	{
		return listener;
	}

	/**
	 * Waits until the thread ends or its timeout, counted from its start, has passed.
	 * 
	 * @return "" on success, else the listener's error message or the timeout text
	 */
	String waitForCompletion() 
	throws InterruptedException
	{
		// A thread that was never started counts as a success.
		if(thread == null)
			return "";
		// Started at 1000 with a 5000 ms timeout and waited for at 4500, this leaves 1500 ms; at
		// 6500 nothing is left. The guard matters because join(0) would wait forever.
		long remainingMs = startTimeMs + timeoutMs - System.currentTimeMillis();
		if(remainingMs > 0)
			thread.join(remainingMs);
		if(thread.isAlive())
			return name + " timed out after " + timeoutMs + " ms";
		// A thrown exception takes precedence over the listener's own message.
		if(failure != null)
			return failure;
		return listener.getErrorMessage();
	}

	void stop()
	{
		if(thread != null && thread.isAlive())
		{
			logger.debug("Interrupting thread " + name);
			// This only requests interruption; the thread ends early only if the listener reacts
			// to it.
			thread.interrupt();
		}
	}

	/**
	 * @return one line: the name, whether it runs, and for an ended thread its time and error text
	 */
	String getStatus()
	{
		if(thread == null)
			return name + ": not started";
		if(thread.isAlive())
			return name + ": running for " + (System.currentTimeMillis() - startTimeMs) + " ms (timeout " + timeoutMs + " ms)";
		String error = (failure != null) ? failure : listener.getErrorMessage();
		return name + ": completed=" + listener.isEventCompleted() + " in " + (endTimeMs - startTimeMs) + " ms" + 
				(error == null || error.isEmpty() ? "" : ", error: " + error);
	}
}
