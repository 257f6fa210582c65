/*
 * Formats content as JSON request bytes. Byte arrays pass through unchanged, a Map is serialized
 * with Gson, and a String or an org.json JSONObject is turned into its string form. Any other type
 * is logged and raises NetworkException 2041. The factory returns it for JSON requests, and
 * multipart parts that declare application/json use it too.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.google.gson.Gson;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Map;

import org.json.JSONObject;

public class KNYJSONContentFormatter extends KNYBaseContentFormatter {


    private KNYJSONContentFormatter()
    {

    }

    public static KNYJSONContentFormatter getInstance()
    {
        return KNYJSONContentFormatterSingleton.INSTANCE;
    }

    @Override
    public byte[] formatContent(Object content) throws NetworkException {
        if (content instanceof byte[]) {
            return (byte[]) content;
        }
        else if(content instanceof Map)
        {
            // Gson writes the Map as a JSON object; for example, a map holding key "a" with
            // Integer 1 becomes the text {"a":1}, which is then encoded with the platform default
            // charset.
            Gson gson = new Gson();
            return gson.toJson(content).getBytes();
        }
        else
        {
            if(content instanceof String){

                // The string is sent as it is and is not checked to be valid JSON.
                return (String.valueOf(content)).getBytes();
            }
            else if(content instanceof JSONObject)
            {
                // String.valueOf calls JSONObject.toString, which yields the object's JSON text.
                return (String.valueOf(content)).getBytes();
            }
            else
            {
                KNYLoggerUtility.getSharedInstance().logError("Error in formatting the content. : Content type should be either array of bytes, map, JSONObject or string.");
                throw new NetworkException(2041, "SDKCommonsDomain", "Error in formatting the content. : Content type should be either array of bytes, map, JSONObject or string." , null);
            }
        }

    }

    private static class KNYJSONContentFormatterSingleton {
        private static final KNYJSONContentFormatter INSTANCE = new KNYJSONContentFormatter();
    }
}
