/*
 * Converts loosely typed maps into HashMaps and copies non-null entries from one map into another,
 * logging the size of each converted map.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;
import java.util.Map;

public class ConversionUtils {

    public static HashMap<String,String> getStringHashMapFromMap(Map<String,Object> map) {
    HashMap<String, String> result = new HashMap<>();
    if(map!=null) {
      for(String key : map.keySet()) {
        // Every value must be non-null, since toString is called on each. Numbers become their
        // text, so 5.0 becomes "5.0".
        result.put(key, map.get(key).toString());
      }
    }
    BinaryLogger.logDebug("Got HashMap of String,String : "+result.size());
    return result;
  }

  public static HashMap<String,Object> getHashMapFromMap(Map<String,Object> map) {
    HashMap<String,Object> result = new HashMap<>();
    if(map!=null) {
      // A HashMap argument is returned itself, not copied, so later changes made through the
      // result also change the caller's map. Other Map types are copied entry by entry.
      if(map instanceof HashMap) {
        result = (HashMap<String, Object>) map;
      } else {
        for(String key : map.keySet()) {
          result.put(key, map.get(key));
        }
      }
    }
    BinaryLogger.logDebug("Got HashMap of String,Object : "+result.size());
    return result;
  }

  public static void copyDataToOtherMapWithNullValueCleanup(Map<String, Object> source, Map<String, Object> destination) {
    if(source!=null) {
      if (destination == null)
        destination = new HashMap<>();
      for (String key : source.keySet()) {
        // Null source values are skipped, so they never remove or overwrite an entry already in
        // destination. For example, {a:null, b:1} copied into {a:2} gives {a:2, b:1}.
        if (source.get(key) != null)
          destination.put(key, source.get(key));
      }
    }
  }
}
