/*
 * Runs the polling loop on a background thread: each pass calls the prepareJobs callback, waits
 * until getJobs is signalled, calls the getJobs callback with the same argument array and passes a
 * non-empty job table to JobListener. With no jobs it parks on the no-jobs lock until
 * notifyNoJobsObject; after processing jobs it starts the next pass at once.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public class PollingMaster implements Runnable {
	/**
	 * Volatile so terminate and resetThreadState from other threads are seen by the loop;
	 * notifyToProcessJobs restarts the thread when this is false.
	 */
	private volatile boolean running = true;

	@Override
	public void run() {
		Function prepareJobsHandler;
		while (running) {
			try {
				prepareJobsHandler = RegisteredCallbackUtility.getPrepareJobsCallbackHandler();
				Object[] prepareJobParams = new Object[1];
				prepareJobsHandler.execute(prepareJobParams);
				BinaryLogger.logInfo("prepareJobs called and in await state");

				PollingUtility.getInstance().waitOnGetJobs();
				BinaryLogger.logInfo("getJobs notified");
				Function getNextJobHandler = RegisteredCallbackUtility.getGetJobsCallBackHandler();
				Object[] jsRawJobs = getNextJobHandler.execute(prepareJobParams);
				BinaryLogger.logDebug("[kony.sync.PollingUtility.pollingMaster] Jobs from native js" + jsRawJobs);
				if (jsRawJobs != null) {
					LuaTable jobsList = (LuaTable) jsRawJobs[0];
					if(jobsList.size()>0) {
						JobListener.listner(jsRawJobs);
						BinaryLogger.logInfo("Jobs recieved are empty so ignoring the jobs and in wait state");
					}
					else {
						PollingUtility.getInstance().waitOnNoJobs();
					}
				} else {
					BinaryLogger.logInfo("Jobs recieved are empty so ignoring the jobs and in wait state");
					PollingUtility.getInstance().waitOnNoJobs();

				}
			} catch (InterruptedException e) {
				BinaryLogger.logError("[kony.sync.PollingUtility.pollingMaster] Exception occured while keeping thread in wait state");
				e.printStackTrace();
				// Interruption stops the loop; any other exception below is logged and the loop
				// goes round again.
				running = false;
			}catch (Exception tri) {
				BinaryLogger.logDebug("Exception while calling JS getNext job "+tri.toString());
				tri.printStackTrace();
			}
		}

	}

	public void terminate() {
		running = false;
	}
	
	public boolean getThreadState() {
		return this.running;
	}
	
	public void resetThreadState() {
		 running = true;
		
	}

}
