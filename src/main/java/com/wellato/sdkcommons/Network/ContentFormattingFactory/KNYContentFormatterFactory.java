/*
 * Maps a KNYRequestContentType to the shared formatter singleton that turns content of that type
 * into request-body bytes. Plain text goes to the base formatter, and JSON, multipart and
 * form-URL-encoded each go to their own subclass. Any value outside these four cases is logged and
 * raises NetworkException code 2040. The multipart formatter also calls back into this factory to
 * format its JSON and URL-encoded parts.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

public class KNYContentFormatterFactory {
    public static KNYBaseContentFormatter getContentFormatter(KNYRequestContentType requestContentType) throws NetworkException {
        KNYBaseContentFormatter contentFormatter;
        // A null requestContentType makes the enum switch throw NullPointerException, so it never
        // reaches the 2040 branch below.
        switch (requestContentType){
            case KNYRequestContentTypeJSON:
                contentFormatter = KNYJSONContentFormatter.getInstance();
                break;
            case KNYRequestContentTypePlain:
                contentFormatter = KNYBaseContentFormatter.getInstance();
                break;
            case KNYRequestContentTypeMultipart:
                contentFormatter = KNYMultipartContentFormatter.getInstance();
                break;
            case KNYRequestContentTypeFormURLEncoded:
                contentFormatter = KNYURLFormEncodeContentFormatter.getInstance();
                break;
            // Reached only by enum constants that are not listed above.
            default:
                KNYLoggerUtility.getSharedInstance().logError("Invalid request content type sent.");
                throw new NetworkException(2040, "SDKCommonsDomain", "Invalid request content type sent." , null);
        }
        return contentFormatter;
    }
}
