/*
 * Formats content as application/x-www-form-urlencoded bytes. A Map is turned into an encoded
 * string by KNYNetworkHelper.getEncodedStringFromDictionary and then into bytes. A byte array
 * passes through unchanged, and any other type is logged and raises NetworkException 2041. The
 * factory returns it for form requests, and the multipart formatter uses it for parts with either
 * form content-type spelling.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.Map;

public class KNYURLFormEncodeContentFormatter extends KNYBaseContentFormatter {

    private KNYURLFormEncodeContentFormatter(){}

    public static KNYURLFormEncodeContentFormatter getInstance() {
        return KNYURLFormEncodeContentFormatterSingleton.INSTANCE;
    }

    @Override
    public byte[] formatContent(Object content) throws NetworkException {
        if (content instanceof Map) {
            // The raw Map is passed on as Map<String, Object> without its key or value types being
            // checked here.
            return getEncodedBodyData((Map) content);
        }
        else if (content instanceof byte[]) {
            return (byte[]) content;
        } else {
            //throw error
            KNYLoggerUtility.getSharedInstance().logError("Error in formatting the content. : Content type should be an instance of Map or array of bytes .");
            throw new NetworkException(2041, "SDKCommonsDomain", "Error in formatting the content. : Content type should be an instance of Map or array of bytes ." , null);
        }
    }

    private byte[] getEncodedBodyData(Map<String, Object> bodyParams) throws NetworkException {
        String encodedString = KNYNetworkHelper.getEncodedStringFromDictionary(bodyParams);
        // The encoded string is converted with the platform default charset.
        return encodedString.getBytes();
    }

    /**
     * The holder class is public, but INSTANCE is private, so code outside this class still has to
     * go through getInstance.
     */
    public static class KNYURLFormEncodeContentFormatterSingleton {
        private static final KNYURLFormEncodeContentFormatter INSTANCE = new KNYURLFormEncodeContentFormatter();
    }
}
