/*
 * Builds a filter expression from a map, and splits a URL's query string into a map of raw
 * parameter strings.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import java.util.HashMap;
import java.util.Map;

public class QueryParamUtils {
  /**
   * Entries are joined with " and " in the map's iteration order, null values are dropped, and
   * single quotes are doubled. So {name:"O'Neil", n:null} gives name eq 'O''Neil', and a null or
   * all-null map gives "".
   */
  public static String generateFilterString(Map<String, Object> filters) {
    String filterStr = "";
    if(filters!=null) {
      for(String key : filters.keySet()) {
        if(filters.get(key)!=null) {
          if (filterStr.length() != 0) {
            filterStr += " and ";
          }
          filterStr += (key + " eq '" + filters.get(key).toString().replace("'", "''")+"'");
        }
      }
    }
    return filterStr;
  }

  public static HashMap<String, String> extractQueryParams(String urlStr) {
    HashMap<String,String> queryParams = new HashMap<>();
    if(urlStr!=null && urlStr.length()>0) {
      int queryStartIdx = urlStr.indexOf("?");
      // With no '?' there is no query string, and no parameters are returned.
      if (queryStartIdx < 0) {
        return queryParams;
      }
      String queryPart = urlStr.substring(queryStartIdx + 1);

      // Only the first '?' starts the query, and values are not URL-decoded. A repeated key keeps
      // its last value, and a value may itself hold '=': "u?a=b=c&d" gives {a:"b=c", d:""}.
      String queryParamSet[] = queryPart.split("&");
      for (String param : queryParamSet) {
        int delimitterIdx = param.indexOf("=");
        // A parameter with no '=' is stored with an empty value.
        if (delimitterIdx < 0) {
          queryParams.put(param, "");
          continue;
        }
        queryParams.put(param.substring(0, delimitterIdx), param.substring(delimitterIdx + 1));
      }
    }
    return queryParams;
  }

}
