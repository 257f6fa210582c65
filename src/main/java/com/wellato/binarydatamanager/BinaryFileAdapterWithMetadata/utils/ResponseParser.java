/*
 * Turns network responses into maps and URLs. It parses JSON bodies, tests the opstatus field, and
 * joins a base URL, cut at its "services" segment, with a relative path. Both URL helpers rely on
 * extractBaseServiceUrl, so both fail on a URL that lacks the text "services": one by throwing,
 * the other by returning null.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.google.gson.Gson;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;
import java.util.Map;

public class ResponseParser {
  /** The response body as a map, or null when it cannot be parsed as JSON. */
  public static HashMap parseBody(KNYHttpResponse httpResponse) {
    try {
      // The body bytes are decoded with the platform default charset. Gson maps JSON numbers in a
      // raw HashMap to Double.
      return new Gson().fromJson(new String(httpResponse.getBody()), HashMap.class);
    } catch (Exception e) {
      BinaryLogger.logWarning("Response could not be parsed: " + e.getMessage());
      return null;
    }
  }

  public static boolean isValidOpStatus(Map<String, Object> result) {
    boolean retVal = false;
    if(result!=null && result.containsKey("opstatus")) {
      try {
        // Parsing as a double first accepts Gson's 0.0 as well as the string "0". Both cast to 0
        // and pass, while a missing key or a null map gives false.
        int opStatus = (int)Double.parseDouble(result.get("opstatus").toString());
        if(opStatus==0) {
          retVal = true;
        }
      } catch (Exception e) {
        // a non-numeric opstatus is treated as invalid
      }
    }
    return retVal;
  }


  public static String extractFileOperationUrl(String templates, String nimbuzzUrl, String fileId) throws BinaryDataException {
    String relativeUrl = null;
    // templates must be a JSON object whose relativepath is appended unchanged. For example,
    // {"relativepath":"/x"} with "a/services/b" gives "a/services/x". Null or empty templates
    // throw 10003 before the URL is examined.
    if(templates!=null && templates.length()>0) {
      HashMap<String, Object> mapTemplates = new Gson().fromJson(templates, HashMap.class);
      relativeUrl = mapTemplates.get("relativepath").toString();
    } else {
      throw new BinaryDataException(10003,"Template Parsing error", fileId);
    }

    String serviceUrl = extractBaseServiceUrl(nimbuzzUrl);
    if(serviceUrl!=null) {
      return (serviceUrl + relativeUrl);
    } else {
      throw new BinaryDataException(6018,"URL is not in proper format", fileId);
    }
  }

  public static String extractPollingUrl(String url, String templates) {
    // Takes the template path up to its '?', or the whole path if there is no '?'.
    // Returns null if the URL has no services segment.
    String baseServiceUrl = extractBaseServiceUrl(url);
    if(baseServiceUrl==null) {
      return null;
    }
    int queryIdx = templates.indexOf("?");
    // Unlike extractFileOperationUrl, templates here is a plain path, not JSON, and it must be
    // non-null.
    return baseServiceUrl + (queryIdx >= 0 ? templates.substring(0,queryIdx) : templates);
  }

  private static String extractBaseServiceUrl(String urlStr) {
    String baseServiceUrl = null;
    if(urlStr!=null) {
      // Only the first "services" counts and everything after it is dropped, so
      // "a/services/b/services" gives "a/services".
      int servicesIdx = urlStr.indexOf("services");
      if (servicesIdx >= 0) {
        baseServiceUrl = urlStr.substring(0, servicesIdx) + "services";
      }
    }
    return baseServiceUrl;
  }

  public static boolean isHttpSuccess(KNYHttpResponse httpResponse) {
      // Only status 200 counts; other 2xx codes such as 204 return false.
      return (httpResponse.getStatusCode()==200);
  }
}
