/*
 * Converts request content to bytes for the plain content type. A byte array passes through
 * unchanged, a String is encoded with the platform default charset, and any other type is logged
 * and rejected with NetworkException code 2041. Subclasses override formatContent for other
 * content types, and each one is reached as a single shared instance through getInstance.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

public class KNYBaseContentFormatter {

    /**
     * Package-private so that the subclasses in this package can chain to it, while outside code
     * goes through getInstance.
     */
    KNYBaseContentFormatter()
    {
    }

    public static KNYBaseContentFormatter getInstance()
    {
        // The holder class is loaded only on the first call, so the instance is created lazily,
        // and JVM class initialization creates it once even under concurrent calls.
        return KNYBaseContentFormatterSingleton.INSTANCE;
    }

    public byte[] formatContent(Object content) throws NetworkException {
        if (content instanceof byte[]) {
            return (byte[]) content;
        }
        else
        {
            if(content instanceof String){
                // getBytes with no charset argument encodes with the platform default charset.
                return (String.valueOf(content)).getBytes();
            }
            else
            {
                KNYLoggerUtility.getSharedInstance().logError("Error in formatting the content. : Content should be either array of bytes or a string.");
                throw new NetworkException(2041, "SDKCommonsDomain", "Error in formatting the content. : Content should be either array of bytes or a string." , null);
            }
        }
    }

    private static class KNYBaseContentFormatterSingleton {
        private static final KNYBaseContentFormatter INSTANCE = new KNYBaseContentFormatter();
    }
}
