/*
 * Builds a multipart request body from a Map that holds a "boundaryCondition" value and a "parts"
 * List. Each part is itself a List of single-entry Maps. Header entries are written as "key:
 * value" lines in list order. The "partContent" entry is held back and written after a blank CRLF
 * line, formatted according to the part's Content-Type. KNYNetworkHelper turns the boundary string
 * into a delimiter, written before each part, and a closing delimiter, written after the last
 * part. Validation failures and stream errors are logged and become NetworkException 2041.
 */
package com.wellato.sdkcommons.Network.ContentFormattingFactory;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.KNYRequestContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class KNYMultipartContentFormatter extends KNYBaseContentFormatter {

    /**
     * A static logger, taken once when the class loads and shared by all validation and error
     * paths.
     */
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    // For singleton
    private KNYMultipartContentFormatter() {
    }

    public static KNYMultipartContentFormatter getInstance() {
        return KNYMultipartContentFormatterSingleton.INSTANCE;
    }

    @Override
    public byte[] formatContent(Object content) throws NetworkException {

        // The whole body is built in memory and returned as a single array.
        ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();

        try {

            // Validating the content.
            validateInput(content);
            // validateInput has already confirmed a Map with a List under "parts", so this cast
            // and the List cast below succeed.
            Map contentMap = ((Map) content);
            // String.valueOf turns a missing boundary entry into the text "null" instead of
            // failing.
            String boundaryCondition = String.valueOf(contentMap.get("boundaryCondition"));
            // Both delimiters come from the same boundary string, so each part delimiter matches
            // the closing delimiter.
            byte[] BoundaryBytes = KNYNetworkHelper.getFormattedDataForBoundaryCondition(boundaryCondition);
            byte[] BoundaryBytesForEndCondition = KNYNetworkHelper.getFormattedDataForBoundaryConditionForBodyEnding(boundaryCondition);
            List partList = (List) ( contentMap).get("parts");
            // Layout for two parts: delimiter, part 1, delimiter, part 2, closing delimiter. An
            // empty parts list produces only the closing delimiter.
            for (int i = 0; i < partList.size(); i++) {
                outPutStream.write(BoundaryBytes);
                byte[] partInBytes = buildPart(partList.get(i));
                outPutStream.write(partInBytes);
            }
            outPutStream.write(BoundaryBytesForEndCondition);
        }
        catch (IOException ie){
            String errorMessage = "Error in formatting the content.";
            errorMessage += ie.getMessage();
            loggerUtility.logError(errorMessage);
            throw new NetworkException(2041,"SDKCommonsDomain",errorMessage,ie);
        }
        return outPutStream.toByteArray();
    }

    /**
     * Returns one part's bytes: header lines first, then, if the content is non-empty, a CRLF and
     * the formatted content.
     */
    private byte[] buildPart(Object part) throws NetworkException, IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Guarantees a non-empty List before the cast below.
        validatePart(part);
        List partsList = (List) part;
        // Both stay null until their entries are seen. If an entry repeats, the later one
        // overwrites the earlier.
        Object partRawContent = null;
        String contentType = null;
        for (int i = 0; i < partsList.size(); i++)
        {
            //type casting to map.
            Object unTypeCastedHeaderObject = partsList.get(i);
            if(unTypeCastedHeaderObject instanceof Map) {
                Map headerMap = (Map) unTypeCastedHeaderObject;

                {
                    // Every element must be a Map with exactly one entry; anything else aborts the
                    // whole body with 2041.
                    if(headerMap.size() == 1)
                    {
                        String key = String.valueOf(headerMap.keySet().iterator().next());
                        // The content key is matched case-sensitively and, unlike headers, is
                        // never written as a header line.
                        if (key.equals("partContent"))
                        {
                            //Skip for content
                            partRawContent = headerMap.get(key);
                            continue;
                        }
                        else if(key.equalsIgnoreCase("Content-Type"))
                        {
                            // Content-Type is matched ignoring case and recorded to choose the
                            // body formatting, but it is still written as a header line below.
                            contentType = String.valueOf(headerMap.get(key));
                        }
                        // For example, key "Content-Disposition" with value form-data; name="f"
                        // becomes the bytes of Content-Disposition: form-data; name="f" followed
                        // by CRLF.
                        byte[] unitDataForMultipart = buildDataForMultipart(key, headerMap.get(key));
                        outputStream.write(unitDataForMultipart);
                    }
                    else
                    {
                        // Throw error.
                        String errorStringForHeaderMap = "Error in formatting the content. : Element of the part should be a map with exactly one key-value pair.";
                        loggerUtility.logError(errorStringForHeaderMap);
                        throw new NetworkException(2041,"SDKCommonsDomain",errorStringForHeaderMap,null);
                    }
                }
            }
            else
            {
                // Throw error.
                String errorStringForHeaderMap = "Error in formatting the content. : Element of the part should be a map with exactly one key-value pair.";
                loggerUtility.logError(errorStringForHeaderMap);
                throw new NetworkException(2041,"SDKCommonsDomain",errorStringForHeaderMap,null);
            }
        }

        // With no Content-Type header, the content must be a String or a byte array, so a part
        // with neither a Content-Type nor a partContent entry throws 2041.
        byte[] rawContent = getBodyData(contentType,partRawContent);
        // Header lines already end in CRLF, so this extra CRLF forms the blank line between
        // headers and content. Null or empty content leaves the part with header lines only.
        if(rawContent != null && rawContent.length >0) {
            //Moving to next line.
            byte[] nextLine = "\r\n".getBytes();
            outputStream.write(nextLine);
            outputStream.write(rawContent);
        }
        return outputStream.toByteArray();
    }

    /**
     * StringBuilder.append(Object) writes the value's toString, or "null" for a null value, and
     * the result is encoded with the platform default charset.
     */
    private byte[] buildDataForMultipart(String key, Object object) {

        StringBuilder builder = new StringBuilder();
        builder.append(key).append(":").append(" ").append(object).append("\r\n");
        return builder.toString().getBytes();
    }

    /**
     * Dispatches on the part's Content-Type, ignoring case. JSON and both form spellings go
     * through the matching factory singleton, so their formatting rules apply unchanged here. Any
     * other declared type expects the content to already be raw bytes; it is cast, not converted.
     */
    private byte[] getBodyData(String contentType, Object object) throws NetworkException
    {
        if(contentType != null)
        {
            if(contentType.equalsIgnoreCase("application/json"))
            {
                KNYBaseContentFormatter jsonContentFormatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeJSON);
                return jsonContentFormatter.formatContent(object);
            }
            else if(contentType.equalsIgnoreCase("form/x-www-form-urlencoded") || contentType.equalsIgnoreCase("application/x-www-form-urlencoded"))
            {
                KNYBaseContentFormatter urlFormEncodeContentFormatter = KNYContentFormatterFactory.getContentFormatter(KNYRequestContentType.KNYRequestContentTypeFormURLEncoded);
                return urlFormEncodeContentFormatter.formatContent(object);
            }
            else
            {
                return (byte[]) object;
            }
        }
        else
        {
            // With no declared type, only a String, encoded with the default charset, or a byte
            // array is accepted.
            if(object instanceof  String)
            {
                return ((String)object).getBytes();
            }
            else if(object instanceof  byte[])
            {
                return (byte[])object;
            }
            else
            {
                String errorString = "Error in formatting the content. : Content type should be instance of either String or array of bytes.";
                loggerUtility.logError(errorString);
                throw new NetworkException(2041,"SDKCommonsDomain",errorString,null);
            }

        }
    }

    /**
     * A part must be a List with at least one element; an empty list and a non-List each get their
     * own message, both with code 2041.
     */
    private void validatePart(Object part) throws NetworkException
    {
        if(part instanceof List)
        {
            if(((List) part).isEmpty())
            {
                String errorString = "Error in formatting the content. : Part in the multipart request is expected to be of type List with atleast one element.";
                loggerUtility.logError(errorString);
                throw new NetworkException(2041,"SDKCommonsDomain",errorString,null);
            }
        }
        else
        {
            String errorString = "Error in formatting the content. : Part in the multipart request is expected to be of type List.";
            loggerUtility.logError(errorString);
            throw new NetworkException(2041,"SDKCommonsDomain",errorString,null);
        }
    }

    /**
     * Content must be a Map of any kind, and its "parts" value must be a List; a missing "parts"
     * key fails the instanceof check.
     */
    private void validateInput(Object content) throws NetworkException
    {

        if(content instanceof Map)
        {
            if(!(((Map) content).get("parts") instanceof List))
            {
                String errorString  = "Error in formatting the content. : Parts key in content should be instance of List.";
                loggerUtility.logError(errorString);
                throw new NetworkException(2041,"SDKCommonsDomain",errorString,null);
            }
        }
        else
        {
            String errorString  = "Error in formatting the content. : Content provided for multipart request should be instance of HashMap.";
            loggerUtility.logError(errorString);
            throw new NetworkException(2041,"SDKCommonsDomain",errorString,null);
        }
    }
    /**
     * Lazily created singleton held by a nested holder class, as in the other formatters.
     */
    private static class KNYMultipartContentFormatterSingleton {
        private static final KNYMultipartContentFormatter INSTANCE = new KNYMultipartContentFormatter();
    }
}
