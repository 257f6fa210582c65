package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Returns a HashMap containing network options
     * 
     * @param options input options provided by the consumer
     * @return HashMap containing network optionss
     */
    public static HashMap<String, Object> getNetworkOptions(Map<String, Object> options){
        HashMap<String, Object> networkOptions = new HashMap<>(2);
        networkOptions.put("context", options.get("applicationContext"));
        // Left out when not given: the network refuses a flag that is not a Boolean.
        if (options.get("disableIntegrityCheck") != null) {
            networkOptions.put("skipMessageIntegrity", options.get("disableIntegrityCheck"));
        }
        return networkOptions;
    }
    
    public static HashMap<String, String> injectKonyAuthorization(HashMap<String, String> headers, HashMap<String, Object> authParameters){
        String konyAuthorization;
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (authParameters == null) {
            return headers;
        }
        konyAuthorization = (String) authParameters.get("X-Kony-Authorization");
        if (KNYCommonUtility.isValidString(konyAuthorization)) {
            headers.put("X-Kony-Authorization", konyAuthorization);
        }
        return headers;
    }
    
    /**
     * This method is used to get the EndPoint URL from the Auth Template.
     * 
     * @param endPoint - endPoint may be a Map or a JSON Object
     * @param options - this is used to get the middleware domain.
     * @return
     * @throws BinaryDataException 
     */
    public static String getEndPointURL(Object endPoint, HashMap<String, Object> options) throws BinaryDataException{
        if (endPoint == null || options == null) {
            return "";
        }
        String domain = null;
        String relativepath = null;
        if (endPoint instanceof Map) {
            if (((Map<?, ?>) endPoint).containsKey("domain")) {
                domain = ((Map<?, ?>) endPoint).get("domain").toString();
                Object relativepathValue = ((Map<?, ?>) endPoint).get("relativepath");
                if (relativepathValue == null) {
                    throw new BinaryDataException(10003,
                            "Template Parsing error",
                            new JSONException("relativepath not found"),
                            "-1");
                }
                relativepath = relativepathValue.toString();
            }
        } else if (endPoint instanceof JSONObject) {
            if (((JSONObject) endPoint).has("domain")) {
                try {
                    domain = ((JSONObject) endPoint).getString("domain");
                    relativepath = ((JSONObject) endPoint).getString("relativepath");
                } catch (JSONException e) {
                    throw new BinaryDataException(10003,
                            "Template Parsing error",
                            e,
                            "-1");
                }
            }
        }
        if (domain == null) {
            return "";
        } else if ("#middlewaredomain".equalsIgnoreCase(domain)) {
            return options.get("domain").toString() + relativepath;
        } else {
            return domain + relativepath;
        }
    }
    
	/**
	 * This method is used to convert a JSONObject to a HashMap
	 * 
	 * @param jsonObject - jsonobject that has to be converted to hashmap
	 * @return HashMap
	 * @throws BinaryDataException
	 */
	public static HashMap<String, Object> getHashMapFromJSONObject(JSONObject jsonObject) throws BinaryDataException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String strKey = null;
		if (jsonObject != null && jsonObject.length() != 0) {
			try {
				Iterator<String> iter = jsonObject.keys();
				while (iter.hasNext()) {
					strKey = iter.next();
					map.put(strKey, jsonObject.get(strKey));
				}
			} catch (JSONException joException) {
				BinaryLogger.logError("[CommonUtils getHashMapFromJSONObject] caught exception while parsing the template to JSONObject"	+ joException.getMessage());
				throw new BinaryDataException(5009, "Unable to covert to JSON Object",	joException, null);
			}
		}
		return map;
	}
    
	/**
	 * This method is used to convert a HashMap to a List of Key value Pairs. Use this method only when data type is text
	 * 
	 * @param hashMap - Input Hashmap
	 * @return list of key value pairs
	 */
	public static List<LinkedHashMap<String, Object>> convertToOrderedKeyValuePair(HashMap<String, String> hashMap) {
		if (hashMap != null) {
			List<LinkedHashMap<String, Object>> sortedKeyValuePair = new ArrayList<LinkedHashMap<String, Object>>(8);
			for (String key : hashMap.keySet()) {
				LinkedHashMap<String, Object> linkedMap = new LinkedHashMap<String, Object>(2);
				linkedMap.put(key, hashMap.get(key));
				linkedMap.put("dataType", ObjectAttributeDataType.TEXT);
				sortedKeyValuePair.add(linkedMap);
			}
			return sortedKeyValuePair;
		} else {
			return null;
		}
	}
}
