package gov.va.med.imaging.cm.async;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Creates named CMAsyncThreads and waits for them. The threads created since the last
 * waitForCompletion() form the next set: waitForCompletion() makes them the factory's threads,
 * dropping those of the previous call, so getThread never returns an earlier call's thread. A
 * thread created after that and waited for with waitForCompletion(thread) joins the current set.
 */
public class CMAsyncThreadFactory
{
	/**
	 * threads is the set last waited for, and created is the set not yet waited for; getThread
	 * looks in created first.
	 */
	private Map<ThreadName, CMAsyncThread> threads = new EnumMap<ThreadName, CMAsyncThread>(ThreadName.class);
	private Map<ThreadName, CMAsyncThread> created = new EnumMap<ThreadName, CMAsyncThread>(ThreadName.class);

	public CMAsyncThreadFactory()
	{
		super();
	}

	/**
	 * Creates the thread of that name, replacing one created before under the same name.
	 */
	public CMAsyncThread create(ThreadName name)
	{
		CMAsyncThread thread = new CMAsyncThread(name);
		// A replaced thread that was already started keeps running, but the factory can no longer
		// reach it.
		created.put(name, thread);
		return thread;
	}

	/**
	 * @return the thread of that name, or null when none was created
	 */
	public CMAsyncThread getThread(ThreadName name)
	{
		CMAsyncThread thread = created.get(name);
		return (thread != null) ? thread : threads.get(name);
	}

	/**
	 * Waits for every thread created since the last call, each up to its own timeout.
	 * 
	 * @return "" when all succeeded, else the failure texts joined by '|'
	 */
	public String waitForCompletion() 
	throws InterruptedException
	{
		// Swapping before waiting means that threads created during the wait join the next set,
		// not this one.
		threads = created;
		created = new EnumMap<ThreadName, CMAsyncThread>(ThreadName.class);
		List<String> failures = new ArrayList<String>();
		// Threads are waited for one after another. Since each timeout counts from that thread's
		// own start, the total wait is bounded by the latest deadline, not by the sum of the
		// timeouts.
		for(CMAsyncThread thread : threads.values())
		{
			String failure = thread.waitForCompletion();
			if(!failure.isEmpty())
				failures.add(failure);
		}
		// Two failures give "X failed: ...|Y timed out after ... ms"; no failures give "".
		return String.join("|", failures);
	}

	/**
	 * Waits for one thread up to its timeout.
	 * 
	 * @return "" on success, else the failure text
	 */
	public String waitForCompletion(CMAsyncThread thread) 
	throws InterruptedException
	{
		// Moves the thread into the current set so that getThread, the status and stopAllThreads
		// still see it after the wait.
		created.remove(thread.getName());
		threads.put(thread.getName(), thread);
		return thread.waitForCompletion();
	}

	/**
	 * @return one status line per thread
	 */
	public String ShowThreadsStatus()
	{
		StringBuilder status = new StringBuilder("Threads status:");
		for(CMAsyncThread thread : threads.values())
			status.append(System.lineSeparator()).append("  ").append(thread.getStatus());
		for(CMAsyncThread thread : created.values())
			status.append(System.lineSeparator()).append("  ").append(thread.getStatus());
		return status.toString();
	}

	/**
	 * Interrupts the threads that are still running.
	 */
	public void stopAllThreads()
	{
		for(CMAsyncThread thread : threads.values())
			thread.stop();
		for(CMAsyncThread thread : created.values())
			thread.stop();
	}
}
