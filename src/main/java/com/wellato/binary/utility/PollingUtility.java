/*
 * Coordinates the polling thread with the rest of the app through two lock objects, each paired
 * with a flag. A notify method sets its flag and wakes waiters; the matching wait method waits
 * only if the flag is still clear and clears it afterwards, so a signal sent before the wait is
 * not lost. The single instance also owns the PollingMaster that DownloadUtil runs.
 */
package com.wellato.binary.utility;

/**
 * Lazy singleton with synchronized creation; the lock objects and flags are static and are reset each
 * time the constructor runs.
 */
public class PollingUtility {

	private static PollingUtility instance = null;
	static Object noJobs;
	static Object getJobs;
	static boolean wasNotifiedForGetJobs;
	static boolean wasNotifiedForNoJobs;

	private PollingUtility() {
		noJobs = new Object();
		getJobs = new Object();

	}

	public static synchronized PollingUtility getInstance() {
		if (instance == null)
			instance = new PollingUtility();
		return instance;
	}

	/**
	 * Created with the instance, so every thread started by DownloadUtil runs this same
	 * PollingMaster and shares its running flag.
	 */
	PollingMaster pm = new PollingMaster();

	/**
	 * Notifies the polling thread to fetch jobs, restarting it if it has stopped.
	 */
	public static void notifyToProcessJobs() {
		BinaryLogger.logInfo("[kony.sync.PollingUtility.notifyToProcessJobs] \tGot notified and invoking polling thread after inserting id in blob table");
		// A false running flag means the loop has ended, so the thread is restarted instead of
		// signalled.
		if(!PollingUtility.getInstance().getPollingMaster().getThreadState()) {
			BinaryLogger.logInfo("[kony.sync.PollingUtility.notifyToProcessJobs] Current thread got suspended and restarting the thread");
			DownloadUtil.restartThread();
		}
		else
		PollingUtility.getInstance().notifyGetJobs();
	}

	public static void notifyToPrepareJobs() {
		BinaryLogger.logInfo("[kony.sync.PollingUtility.notifyToPrepareJobs] \tGot notified and invoking polling thread after inserting id in blob table");
		if(!PollingUtility.getInstance().getPollingMaster().getThreadState()) {
			BinaryLogger.logInfo("[kony.sync.PollingUtility.notifyToPrepareJobs] Current thread got suspended and restarting the thread");
			DownloadUtil.restartThread();
		}
		else
		PollingUtility.getInstance().notifyNoJobsObject();
	}

	public PollingMaster getPollingMaster() {
		return pm;
	}

	public void waitOnNoJobs() {
		// Waiting until notified that jobs can be prepared again

		synchronized (noJobs) {
			// Example: notifyToPrepareJobs runs while the poller is still calling getJobs; the
			// flag is then true, this wait is skipped, and clearing it makes the next wait block
			// again.
			if (!wasNotifiedForNoJobs) {
				try {
					noJobs.wait();
				} catch (InterruptedException e) {
					BinaryLogger.logError("[kony.sync.PollingUtility.notifyOnDemandPollingThread] Exception occured while keeping thread in wait state");
					e.printStackTrace();
				}
			}
			wasNotifiedForNoJobs = false;
		}
	}
	public void notifyNoJobsObject() {
		synchronized (noJobs) {
			wasNotifiedForNoJobs = true;
			noJobs.notifyAll();

		}
	}
	public void waitOnGetJobs() {
		// Waiting to get the jobs information

		synchronized (getJobs) {
			if (!wasNotifiedForGetJobs) {
				try {
					getJobs.wait();
				} catch (InterruptedException e) {
					BinaryLogger.logError("[kony.sync.PollingUtility.notifyOnDemandPollingThread] Exception occured while keeping thread in wait state");
					e.printStackTrace();
				}
			}
			wasNotifiedForGetJobs = false;
		}
	}
	public void notifyGetJobs() {
		synchronized (getJobs) {
			wasNotifiedForGetJobs = true;
			getJobs.notifyAll();

		}
	}

}
