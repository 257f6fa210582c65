/*
 * Starts, restarts or wakes the background thread that runs the shared PollingMaster.
 * binaryThreadInit registers the four script callbacks and then acts like init: with no thread it
 * starts one, with a terminated thread it starts a new one over the same PollingMaster, and
 * otherwise it signals the no-jobs lock so a poller parked after an empty job list prepares jobs
 * again. Callbacks must be registered before the thread first runs, because PollingMaster calls
 * them directly.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;

public class DownloadUtil {
	static PollingMaster pMaster;
	private static Thread currentThread;

	public  static void binaryThreadInit(final Function prepareJobsCallback_,final Function getJobsCallback_,final Function universalSuccessCallback_,final Function universalErrorCallback_) {

		RegisteredCallbackUtility.setPrepareJobsCallbackHandler(prepareJobsCallback_);
		RegisteredCallbackUtility.setGetJobsCallBackHandler(getJobsCallback_);
		RegisteredCallbackUtility.setUniversalSucessCallbackHandler(universalSuccessCallback_);
		RegisteredCallbackUtility.setUniversalErrorCallbackHandler(universalErrorCallback_);

		pMaster = PollingUtility.getInstance().getPollingMaster();
		if(currentThread==null) {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread= new Thread(pMaster);
			currentThread.start();
		}
		else if(currentThread.getState() == Thread.State.TERMINATED) { 	
			BinaryLogger.logDebug("");
			currentThread = null;
			currentThread= new Thread(pMaster);
			currentThread.start();
			
		}
		else {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			PollingUtility.getInstance().notifyNoJobsObject();

		}

	}
	
	
	/**
	 * Calls this method to execute pollingMaster thread.
	 */
	public static void init() {

		
		// Registers nothing, so it relies on the callbacks already stored in
		// RegisteredCallbackUtility.
		pMaster = PollingUtility.getInstance().getPollingMaster();
		if(currentThread==null) {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] Polling Master thread started");
			currentThread= new Thread(pMaster);
			currentThread.start();
		}
		else if(currentThread.getState() == Thread.State.TERMINATED) { 		
			currentThread = null;
			currentThread= new Thread(pMaster);
			currentThread.start();
			
		}
		else {
			BinaryLogger.logInfo("[kony.sync.pollingThread.binaryThreadInit] pollingMaster already initiated but notified the thread if thread is sleep/wait state");
			PollingUtility.getInstance().notifyNoJobsObject();

		}

	}
	/**
	 * 
	 *  Restarting the thread
	 *  
	 */
	public static void restartThread() {
		BinaryLogger.logInfo(" thread got terminated and starting the thread again");
		// The running flag must be true before the new thread starts, because run loops only while
		// it holds; notifyToProcessJobs and notifyToPrepareJobs call this after finding it false.
		pMaster.resetThreadState();
		currentThread = null;
		currentThread= new Thread(pMaster);
		currentThread.start();
	}
	
	
}
