/*
 * Runs one blob job as a task: it reads the job, options, query params, body and headers from the
 * input context, posts the body form-URL-encoded to the job's URL and gets the result through its
 * own network callback. Without a network exception the task ends and onSuccess reports to the
 * registered universal success or error handler. With one, the task raises the error and onFailure
 * reports to the universal error handler. Each report is a Hashtable with the blob id, status code
 * and request state, plus an error body or, for downloads, a saved file path.
 */
package com.wellato.binary.utility;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.solvavo.vm.Function;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryBlobNetworkTask extends Task implements INetworkCallback
{

	Job job;
	/**
	 * These maps start empty, so a context entry that is missing leaves an empty collection to
	 * post instead of null.
	 */
	private HashMap<String, Object> options = new HashMap<String, Object>();
	private HashMap<String, String> headerMap = new HashMap<String, String>();
	private HashMap<String, String> bodyParams = new HashMap<String, String>();
	private HashMap<String, String> queryParams = new HashMap<String, String>();

	/**
	 * Each key is checked on its own. A present value replaces the field by reference with an
	 * unchecked cast, and an absent one only logs a warning and keeps the current value.
	 */
	private void unpackInputContext()
	{
		if(inputContext.get(OnDemandUtilityConstants.JOB) != null)
		{
			this.job = (Job)inputContext.get(OnDemandUtilityConstants.JOB);
		}
		else
		{
			BinaryLogger.logWarning("Job not found.");
		}
		if(inputContext.get(OnDemandUtilityConstants.NETWORK_OPTIONS) != null)
		{
			this.options = (HashMap<String, Object>)inputContext.get(OnDemandUtilityConstants.NETWORK_OPTIONS);
		}
		else
		{
			BinaryLogger.logWarning("Network options not found.");
		}
		if(inputContext.get(OnDemandUtilityConstants.NETWORK_QUERY_PARAMS) != null)
		{
			this.queryParams = (HashMap<String, String>)inputContext.get(OnDemandUtilityConstants.NETWORK_QUERY_PARAMS);
		}
		else
		{
			BinaryLogger.logWarning("Query params not found.");
		}
		if(inputContext.get(OnDemandUtilityConstants.NETWORK_BODY) != null)
		{
			this.bodyParams = (HashMap<String, String>)inputContext.get(OnDemandUtilityConstants.NETWORK_BODY);
		}
		else
		{
			BinaryLogger.logWarning("Body not found.");
		}
		if(inputContext.get(OnDemandUtilityConstants.NETWORK_HEADERS) != null)
		{
			this.headerMap = (HashMap<String, String>)inputContext.get(OnDemandUtilityConstants.NETWORK_HEADERS);
		}
		else
		{
			BinaryLogger.logWarning("Headers not found.");
		}
	}
	
	@Override
	public void execute()
	{
		/**
		 * Fetch all parameters required to make the network call.
		 */
		unpackInputContext();
		// This task is passed as the callback, so the response comes back through
		// onNetworkResponseReceived, which reads the job set just above.
		KNYNetworkUtility.POST(job.getUrl(), this.queryParams, this.headerMap, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, this.bodyParams, this, this.options);
	}

	@Override
	public void onNetworkResponseReceived(HashMap params, NetworkException networkException)
	{
		// Success is decided only by the absence of an exception. The status code is not checked
		// here but is passed on in the result table.
		if(networkException == null)
		{
			setState(TaskState.Ended);
			onSuccess(params);
 		}
		else
		{
			raiseError(networkException);
			onFailure(params, networkException);
		}
	}


	private void onSuccess(HashMap params)
	{
		KNYHttpResponse httpResponse = (KNYHttpResponse)params.get(OnDemandUtilityConstants.HTTP_RESPONSE);
		// The body bytes are decoded with the platform default charset.
		String  responseString = new  String(httpResponse.getBody());
		Hashtable table = new Hashtable();
		table.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
		// The status code is stored as a string, e.g. 200 becomes "200", the same as in onFailure.
		table.put(OnDemandUtilityConstants.STATUS_CODE, String.valueOf(httpResponse.getStatusCode()));
		table.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
		try {
			// The handlers take a one-element Object array holding the table, and later puts
			// change that same table object.
			Object arrayOfObjects[] =  {table};
			String base64Response;
			// An error response goes only to the universal error handler, with the raw body under
			// ERROR_RESPONSE. The method then returns before any download handling or success
			// callback.
			if(isErrorResponse(new String(responseString)))
			{
				table.put(OnDemandUtilityConstants.ERROR_RESPONSE, new String(responseString));
				arrayOfObjects[0] = table;
				Function universalErrorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
				if(universalErrorHandler == null)
				{
					BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
				}
				else
				{
					BinaryLogger.logError("Universal error callback is invoking with results:" + table.toString());
					universalErrorHandler.execute(arrayOfObjects);
				}
				return;
			}
			// Only downloads extract and save base64 content. Other jobs go straight to the
			// success handler with just the three base entries.
			if(job.getIsDownload())
			{
				base64Response = parseResponse(new  String(responseString));
				// Null covers a body that is not JSON, a missing or empty results array and a
				// missing image column, and each of these is reported as an error.
				if(base64Response == null)
				{
					BinaryLogger.logDebug("Base64 parsing exception for jobid:" + job.getBlobid());
					table.put(OnDemandUtilityConstants.ERROR_RESPONSE, new String(responseString));
					arrayOfObjects[0]  = table;
					Function universalErrorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
					if(universalErrorHandler == null)
					{
						BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
					}
					else
					{
						BinaryLogger.logError("Universal error callback is invoking with results:" + table.toString());
						universalErrorHandler.execute(arrayOfObjects);
					}
					return;
				}
				// The name passed for saving is the blob id plus "_temp", e.g. id 42 gives
				// "42_temp". The returned path is put under FILE_PATH.
				String fileName = job.getBlobid() + "_temp";
				String filePath = BlobStoreUtil.saveBase64File(fileName, base64Response);
				table.put(OnDemandUtilityConstants.FILE_PATH,filePath );
				BinaryLogger.logDebug("File path returned is for blob id:" + job.getBlobid() + " is:" + filePath);
			}
			arrayOfObjects[0] = table;
			Function universalSucessHandler = RegisteredCallbackUtility.getUniversalSucessCallbackHandler();
			if(universalSucessHandler == null)
			{
				BinaryLogger.logDebug("Universal success callback is not registered for getNextjob handler");
			}
			else
			{
				BinaryLogger.logDebug("Universal success callback is invoking with results:" + table.toString());
				universalSucessHandler.execute(arrayOfObjects);
			}
		} catch (JSONException e) {
			// Exceptions from parsing, saving or the handlers are only logged here, and the task
			// state set earlier stays as it is.
			BinaryLogger.logDebug("Jsonparser exception for job id :" +job.getBlobid() + " is " + e.toString());
		}catch (Exception e) {	
			BinaryLogger.logError("Error while calling universal callback handler for job id :" +job.getBlobid() + " is " + e.toString());
		}
	}

	private void onFailure(HashMap params, NetworkException networkException)
	{
		Hashtable table = new Hashtable();
		// The status code is read from the HTTP response in params, so this path expects the
		// network layer to supply one even when it reports an exception.
		KNYHttpResponse httpResponse = (KNYHttpResponse)params.get(OnDemandUtilityConstants.HTTP_RESPONSE);
		BinaryLogger.logDebug("Failure response received for blob id:" + job.getBlobid() + " for url:" +job.getUrl() + " with status code :" + httpResponse.getStatusCode());
		byte[] responseString;
		try {
			table.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
			table.put(OnDemandUtilityConstants.STATUS_CODE, String.valueOf(httpResponse.getStatusCode()));
			table.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
			// A null body is reported as an empty ERROR_RESPONSE string instead of being left out,
			// so the handler always finds the key.
			if(httpResponse.getBody() == null)
			{
				BinaryLogger.logInfo("Response received as null");
				table.put(OnDemandUtilityConstants.ERROR_RESPONSE, "");
			}
			else
			{
				responseString  = httpResponse.getBody();
				String  result = new String(responseString);
				table.put(OnDemandUtilityConstants.ERROR_RESPONSE, result);
			}
			Object arrayOfObjects[] =  {table};
			Function universalErrorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
			if(universalErrorHandler == null)
			{
				BinaryLogger.logError("Universal Error callback is not defined for getNextjob handler");
			}
			else
			{
				universalErrorHandler.execute(arrayOfObjects);
			}
		} catch (JSONException e) {
			BinaryLogger.logError("Json parser exception "+  e.toString());
		}
		catch (Exception e) {
			BinaryLogger.logError("Error while calling nextjob callback handler"+  e.toString());
		}
	}

	/**
	 * Reads the boolean error flag inside the top-level d object. Any JSONException, such as a
	 * body that is not JSON or a missing d or flag, counts as an error, so only a false flag lets
	 * the success path continue.
	 */
	private boolean isErrorResponse(String s){
		JSONObject jsonResponse;
		boolean errorStatus;
		try {
			jsonResponse = new JSONObject(s);
			JSONObject  d = jsonResponse.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);
			if(d == null)
			{
				BinaryLogger.logWarning(" d param is not present in response, so returning null" + jsonResponse.toString());
				return false;
			}
			errorStatus = d.getBoolean(OnDemandUtilityConstants.SERVER_ERROR);
		} catch (JSONException e) {
			// means response is erraneous
			BinaryLogger.logError("Error while parsing to fetch the error tag" + e.toString());
			e.printStackTrace();
			errorStatus = true;
		}
		return errorStatus;
	}
	/**
	 * Returns the base64 content found under d through parseBase64. It returns null when the body
	 * is not JSON or d is absent, and only logs the exception.
	 */
	private String parseResponse(String s)
	{
		JSONObject jsonResponse;
		try {
			jsonResponse = new JSONObject(s);
			JSONObject  d = jsonResponse.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);
			if(d == null)
			{
				BinaryLogger.logWarning(" d param is not present in response, so returning null" + jsonResponse.toString());
				return null;
			}
			return parseBase64(d);
		} catch (JSONException e) {
			// means response is erraneous
			BinaryLogger.logError("Exception while parsing success response for job id :"+ job.getBlobid() + " with exception as" + e.toString());
			e.printStackTrace();
		}catch (Exception e) {
			BinaryLogger.logError("Exception while parsing success response for job id :"+ job.getBlobid() + " with exception as" + e.toString());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the column named by the job's image column from the first element of d's results array
	 * and ignores any other elements. A missing array or column throws JSONException, which is
	 * caught and leaves null.
	 */
	private String parseBase64(JSONObject d) 
	{
		String base64 = null;
		try {
			JSONArray results = d.getJSONArray(OnDemandUtilityConstants.SERVER_RESPONSE_RESULTS);
			if (results == null || results.length() == 0 ) 
			{
				BinaryLogger.logWarning("results attrribute is not present or resulsts size is zero in d response, so returning null" + d.toString());
				return null;
			}
			JSONObject p = results.getJSONObject(0);
			base64 = p.getString(job.getImageColumnName());
			if(base64 == null)
			{
				BinaryLogger.logDebug("Column id :" + job.getImageColumnName() + " attribute is not present is response" + p.toString());
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return base64;
	}
}
