/*
 * Turns the job list returned by the getJobs script callback into Job objects and hands each one
 * to JobManager in list order on the calling thread, which is the polling thread when called from
 * PollingMaster. Each entry is parsed by createJobFromMap; an entry that fails to parse is logged
 * and skipped without stopping the rest.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public class JobListener {

	public static void listner(Object[] jsRawJobs) {
		BinaryLogger.logDebug("[kony.sync.pollingThread.listner] jsRawJobs called " + jsRawJobs.length);
		// Only the first argument is used; it is expected to be a script table whose list part
		// holds one table per job.
		LuaTable jobsList = (LuaTable)jsRawJobs[0];
		BinaryLogger.logDebug("[kony.sync.pollingThread.listner] called actual array job size" + jobsList.list.size());
		if (jobsList != null && jobsList.list.size() > 0) {
			for (int index = 0; index < jobsList.list.size(); index++) {
				LuaTable jsRawJob = (LuaTable)jobsList.list.get(index);
				BinaryLogger.logDebug("[kony.sync.pollingThread.listner] Got the job id at index " + index + " is " + jsRawJob.toString());
				Job job = createJobFromMap(jsRawJob);
				if (job == null) {
					BinaryLogger.logWarning("[kony.sync.pollingThread.listner] Invalid job recieved from JS layer, ignoring the job" + jsRawJob.toString());
					continue;
				}
				// The next entry is parsed only after processJob returns.
				JobManager.processJob(job);
				
				BinaryLogger.logInfo("[kony.sync.pollingThread.listner] Processed the job and waking up the thread");
			}
		}

	}

	/**
	 * Builds a Job from the script table, using empty strings and empty maps for missing fields,
	 * and returns null if a field cannot be parsed.
	 */
	private static Job createJobFromMap(LuaTable jsRawJob) {
		Job job = null;
		try {
			job = new Job();

			// Fields are read from the table's keyed part; a missing request state, URL, blob id
			// or blob name becomes an empty string, while a missing timeout or request type leaves
			// the Job's own value.
			Hashtable<String, Object> jsRawJobMap =(Hashtable<String, Object>)jsRawJob.map;

			if (jsRawJobMap.get(OnDemandUtilityConstants.REQUEST_STATE) == null) {
				BinaryLogger.logInfo("[kony.sync.pollingThread.listner] Request state is missing in job request");
				job.setReqState("");
			} else {
				job.setReqState(jsRawJobMap.get(OnDemandUtilityConstants.REQUEST_STATE).toString());
			}

			if (jsRawJobMap.get(OnDemandUtilityConstants.NETWORK_TIMEOUT) != null) {
				// Script numbers arrive as Double and are truncated, so 30.0 becomes 30 and 2.9
				// becomes 2; a value of another type throws ClassCastException, which the catch
				// below turns into a null job.
				job.setNetworkTimeout(((Double)jsRawJobMap.get(OnDemandUtilityConstants.NETWORK_TIMEOUT)).intValue());

			}
			if (jsRawJobMap.get(OnDemandUtilityConstants.REQUEST_TYPE) != null) {
				job.setIsDownload((Boolean) jsRawJobMap.get(OnDemandUtilityConstants.REQUEST_TYPE));
			}
			if (jsRawJobMap.get(OnDemandUtilityConstants.JOB_URL) == null) {
				BinaryLogger.logInfo("[kony.sync.pollingThread.listner] URL is missing in job request");
				job.setUrl("");
			} else {
				job.setUrl(jsRawJobMap.get(OnDemandUtilityConstants.JOB_URL).toString());
			}

			if (jsRawJobMap.get(OnDemandUtilityConstants.JOB_BLOBID) == null) {
				BinaryLogger.logInfo("[kony.sync.pollingThread.listner] blobid is missing in job request");
				job.setBlobid("");
			} else {
				// The blob id is likewise converted through int, so 12.0 is stored as the string
				// "12".
				job.setBlobid(String.valueOf(((Double)jsRawJobMap.get(OnDemandUtilityConstants.JOB_BLOBID)).intValue()));
			}

			if (jsRawJobMap.get(OnDemandUtilityConstants.JOB_BLOBNAME) == null) {
				BinaryLogger.logInfo("[kony.sync.pollingThread.listner] blobname is missing in job request");
				job.setImageColumnName("");
			} else {
				job.setImageColumnName(jsRawJobMap.get(OnDemandUtilityConstants.JOB_BLOBNAME).toString());
			}

			LuaTable httpHeaders = (LuaTable) jsRawJobMap.get(OnDemandUtilityConstants.JOB_HTTP_HEADERS);
			if (httpHeaders == null) {
				BinaryLogger.logInfo("[kony.sync.pollingThread.listner] headers are missing in job request");
				job.setHeaders(new Hashtable<String,String>());
			} else {
				// The cast is unchecked, so values of other types are not detected here.
				Hashtable<String,String> httpHeadersTable=(Hashtable<String,String>)httpHeaders.map;
				BinaryLogger.logDebug("After mapped headers are " + httpHeadersTable.toString());
				job.setHeaders(httpHeadersTable);
			}

			LuaTable httpParams = (LuaTable)jsRawJobMap.get(OnDemandUtilityConstants.JOB_HTTP_PARAMS);
			if (httpParams == null) {
				BinaryLogger.logInfo("[kony.sync.pollingThread.listner] http params are missing in job request");
				job.setPayload(new Hashtable<String,String>());
			} else {
				Hashtable<String,String> httpParamsTable=(Hashtable<String,String>)httpParams.map;
				BinaryLogger.logDebug("After mapped params are:" + httpParamsTable.toString());
				job.setPayload(httpParamsTable);
			}

		} catch (Exception e) {
			BinaryLogger.logError("[kony.sync.pollingThread.listner] Exception occured while parsing the job request with exception is :"+e.toString());
			// Returning null makes listner skip this entry.
			job = null;
		}
		return job;

	}
}
