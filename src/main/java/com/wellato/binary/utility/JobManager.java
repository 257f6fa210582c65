/*
 * Posts one job through the shared network utility, first setting that singleton's timeout from
 * the job so the post uses it.
 */
package com.wellato.binary.utility;

public class JobManager {

	public static void processJob(Job job) {
		BinaryLogger.logDebug("[kony.sync.pollingThread.JobManager]  processing Job : Blob id :" + job.getBlobid());
		BinaryBlobStoreNetworkUtility binaryBlobStoreNetworkUtility = BinaryBlobStoreNetworkUtility.getInstance();
		binaryBlobStoreNetworkUtility.setNetworkTimeout(job.getNetworkTimeout());
		binaryBlobStoreNetworkUtility.post(job);

	}

}
