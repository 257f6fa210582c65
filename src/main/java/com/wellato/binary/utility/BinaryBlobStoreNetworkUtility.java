package com.wellato.binary.utility;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to perform a network POST.
 */
public class BinaryBlobStoreNetworkUtility
{

	/**
	 * Network call options
	 */
	private HashMap<String, Object> options = new HashMap<String, Object>();

	/**
	 * Make a new task and start it to hit the url mentioned in the job.
	 * fetch all the parameters from the job.
	 *
	 * @param job:job instance to be posted.
	 */
	public void post(Job job) {
		Object arrayOfObjects[] = new Object[1];
		HashMap payloadMap = new HashMap();

		// Creating a hashmap with string as  key value pairs from kony LuaTable
		if (job.getPayload() != null && !job.getPayload().isEmpty()) {
			Iterator payloadIterator = job.getPayload().entrySet().iterator();
			while (payloadIterator.hasNext()) {
				Map.Entry payloadEntry = (Map.Entry) payloadIterator.next();
				try {
					// LuaTable values are turned into JSON text; any other value is sent as its
					// toString().
					if (payloadEntry.getValue() instanceof LuaTable) {
						// Converting Kony LuaTable  to JSONObject
						String nltjResult = convertLuaTableToJSON((LuaTable) payloadEntry.getValue());
						JSONObject luaJsonTable = new JSONObject(nltjResult);

						Hashtable table = new Hashtable();
						table.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
						table.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
						table.put(OnDemandUtilityConstants.STATUS_CODE, "0");

						/**
						 * If the job should upload/delete the on demand data,
						 * for an upload read the data from the file path given in the payload and write it to the payload,
						 * for a delete clear the image column.
						 */
						if (!job.getIsDownload()) {
							JSONObject d = luaJsonTable.getJSONObject(OnDemandUtilityConstants.CLIENT_REQUEST_D);
							JSONArray syncObjects = d.getJSONArray(OnDemandUtilityConstants.SYNC_OBJECTS);
							JSONObject syncData = syncObjects.getJSONObject(0);
							String reqTypeCodeStr = job.getReqState();
							// Only the request state "74.0" takes the upload path; any other
							// non-download state is handled as a delete.
							if (reqTypeCodeStr.equals("74.0")) {
								BinaryLogger.logInfo("##### inside upload flow ########################### ");
								String filePath = syncData.optString(OnDemandUtilityConstants.FILE_PATH, null);
								if (filePath == null) {
									JSONObject responseJSON = new JSONObject();
									responseJSON.put(OnDemandUtilityConstants.ERROR_MESSAGE,
											"filePath param Not send in the upload request");
									table.put(OnDemandUtilityConstants.ERROR_RESPONSE, responseJSON.toString());
									arrayOfObjects[0] = table;
									Function universalErrorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
									if (universalErrorHandler == null) {
										BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
									} else {
										BinaryLogger.logError("Universal error callback is invoking with results:" + table.toString());
										universalErrorHandler.execute(arrayOfObjects);
									}
									return;
								}
								BinaryLogger.logDebug("Filepath received is " + filePath);

								String base64 = BlobStoreUtil.getBase64FromFile(filePath);

								// An empty base64 string stands for a missing or empty file, and
								// the upload ends with an error callback instead of sending.
								if (base64.length() == 0) {
									JSONObject responseJSON = new JSONObject();
									responseJSON.put(OnDemandUtilityConstants.ERROR_MESSAGE,
											"No content found in the file / file doesnot exists..");
									table.put(OnDemandUtilityConstants.ERROR_RESPONSE, responseJSON.toString());
									arrayOfObjects[0] = table;
									Function universalErrorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
									if (universalErrorHandler == null) {
										BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
									} else {
										BinaryLogger.logError("Universal error callback is invoking with results:" + table.toString());
										universalErrorHandler.execute(arrayOfObjects);
									}
									return;
								}
								syncData.put(job.getImageColumnName(), base64);
								// The file path is removed once its content is inlined, so the
								// server receives the data instead of the local path.
								syncData.remove(OnDemandUtilityConstants.FILE_PATH);
								syncObjects.put(0, syncData);
								d.put(OnDemandUtilityConstants.SYNC_OBJECTS, syncObjects);
								luaJsonTable.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, d);
							} else{
								BinaryLogger.logInfo("##### inside delete flow ########################### ");
								syncData.put(job.getImageColumnName(), "");
								syncObjects.put(0, syncData);
								d.put(OnDemandUtilityConstants.SYNC_OBJECTS, syncObjects);
								luaJsonTable.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, d);
							}
						}

						BinaryLogger.logDebug("json after converting from hashmap" + luaJsonTable.toString());
						payloadMap.put(payloadEntry.getKey(), luaJsonTable.toString());
					} else {
						payloadMap.put(payloadEntry.getKey(), payloadEntry.getValue().toString());
					}
				} catch (JSONException e) {
					// An entry that cannot be turned into JSON ends the job with an error callback
					// instead of a post without that entry.
					BinaryLogger.logError("Exception occured while preparing params for blob id:" + job.getBlobid() + " with exception :" + e.toString());
					Hashtable table = new Hashtable();
					table.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
					table.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
					table.put(OnDemandUtilityConstants.STATUS_CODE, "0");
					arrayOfObjects[0] = table;
					Function universalErrorHandler = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
					if (universalErrorHandler == null) {
						BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
					} else {
						try {
							JSONObject responseJSON = new JSONObject();
							responseJSON.put(OnDemandUtilityConstants.ERROR_MESSAGE, e.toString());
							table.put(OnDemandUtilityConstants.ERROR_RESPONSE, responseJSON.toString());
							BinaryLogger.logError("Universal error callback is invoking with results:" + table.toString());
							universalErrorHandler.execute(arrayOfObjects);
						} catch (Exception callbackException) {
							BinaryLogger.logError("Error while calling universal callback handler for job id :" + job.getBlobid() + " is " + callbackException.toString());
						}
					}
					return;
				} catch (Exception e) {
					BinaryLogger.logDebug("Exception occured while preparing params for blob id:" + job.getBlobid() + " with exception :" + e.toString());
				}
			}
		}

		// Copy the job headers into a new hashmap
		HashMap headerMap = new HashMap();
		Iterator headerIterator = job.getHeaders().entrySet().iterator();
		while(headerIterator.hasNext()) {
			Map.Entry pairs = (Map.Entry)headerIterator.next();
			headerMap.put(pairs.getKey(), pairs.getValue());
		}

		// The options map lives on the singleton, so context and any timeout set earlier carry
		// into every later post.
		options.put("context", KonyMain.getAppContext());

		//Initiate a new task and pass the datta to it as an input.
		BinaryBlobNetworkTask task = new BinaryBlobNetworkTask();
		HashMap<String, Object> inputContext = new HashMap<String, Object>();
		inputContext.put(OnDemandUtilityConstants.JOB, job);
		inputContext.put(OnDemandUtilityConstants.NETWORK_BODY, payloadMap);
		inputContext.put(OnDemandUtilityConstants.NETWORK_OPTIONS, options);
		inputContext.put(OnDemandUtilityConstants.NETWORK_HEADERS, headerMap);
		task.setInputContext(inputContext);
		task.start();
	}




	/**
	 * A non-empty list part is written as a JSON array and otherwise the map part as an object, so
	 * a table holding both keeps only its list.
	 */
	private String convertLuaTableToJSON(LuaTable jsonTable){
		StringBuffer buffer = new StringBuffer();
		if (jsonTable.list != null && ( jsonTable.list.size() > 0) ){
			buffer.append("[");
			int tableCount = jsonTable.list.size();
			for (int i = 0; i < tableCount; i++){
				Object value = jsonTable.list.elementAt(i);
				value = getJSType(value);
				buffer.append(value);
				// If it is the last element, no "," is required.
				if (i != (tableCount - 1)){
					buffer.append(",");
				}
			}
			buffer.append("]");
		}else{
			buffer.append("{");
			Object hKey;
			for (Enumeration e = jsonTable.map.keys(); e.hasMoreElements();){
				hKey = e.nextElement();
				Object value = jsonTable.map.get(hKey);
				value = getJSType(value);
				buffer.append("\"");
				buffer.append(hKey);
				buffer.append("\"");
				buffer.append(":");
				buffer.append(value);
				// If it is the last element, no "," is required.
				if (e.hasMoreElements()){
					buffer.append(",");
				}
			}
			buffer.append("}");
		}
		return buffer.toString();
	}

	private String getJSType(Object value){
		//here we will check for the Lua Type and build the string accordingly..
		if (value instanceof LuaTable){
			value = convertLuaTableToJSON((LuaTable) value);
		}else if (!(value instanceof Boolean) && !(value instanceof Double)){
			// Anything other than a boolean or a number is written as a quoted string.
			value = "\"" +encodeJSON(value.toString())+"\"";
		}else{
			value = value.toString();
		}
		return (String) value;
	}

	/**
	 * Puts a backslash before brackets, braces, colons and double quotes; a backslash already
	 * present in the text is left as it is.
	 */
	public static String encodeJSON(String s){
		return s.replace("[", "\\[").replace("]", "\\]")
				.replace("{", "\\{").replace("}", "\\}")
				.replace(":", "\\:").replace("\"", "\\\"");
	}

	/**
	 * Applies to every post made afterwards through the shared instance.
	 */
	public void setNetworkTimeout(int timeout)
	{
		BinaryLogger.logInfo("Setting a network timeout of " + timeout + " to the async client");
		options.put("networkConnectionTimeout", timeout);
	}

// Using lazy load singleton pattern to serve only one instance of this library.
	private static class LazyLoader
	{
		/**
		 * The instance is created on first call to getInstance, and JVM class initialisation
		 * ensures it is created only once.
		 */
		public static final BinaryBlobStoreNetworkUtility INSTANCE = new BinaryBlobStoreNetworkUtility();
	}

	private BinaryBlobStoreNetworkUtility() {}

	public static BinaryBlobStoreNetworkUtility getInstance()
	{
		return LazyLoader.INSTANCE;
	}
}
