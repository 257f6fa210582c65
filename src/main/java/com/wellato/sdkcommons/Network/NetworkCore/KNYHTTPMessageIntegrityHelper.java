/*
 * Validates message-integrity settings and computes the checksums used for requests and responses.
 * A request header value has the form "<id>;<checksum>". The id is 8 to 16 uppercase hex
 * characters taken from a random UUID. The checksum is the hex digest, under the configured
 * "algo", of "Request:<salt>:<id>:<bodyHash>". The response side uses the same recipe with
 * "Response", so both ends can recompute it from the shared salt and the id. A host-name list
 * decides which URLs are covered, with "*." entries matched as suffixes.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

class KNYHTTPMessageIntegrityHelper {

    /**
     * Hex digits indexed by a 4-bit value, which gives uppercase output.
     */
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Matches one uppercase letter or digit, which filters the '-' separators out of the
     * uppercased UUID.
     */
    private static Pattern randomStringPattern = Pattern.compile("[A-Z0-9]");
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    /**
     * An anonymous ArrayList subclass filled by an instance initializer. contains uses equals, so
     * "algo" must match one of these strings exactly, including case. The same string is later
     * passed to MessageDigest.getInstance.
     */
    private static ArrayList supportedAlgoList = new ArrayList<String>() {
        {
            add("SHA224");
            add("SHA256");
            add("SHA384");
            add("SHA512");
        }
    };


    /**
     * Checks, in this order, algo, salt, headerName, the optional validateResp and the optional
     * hostNamesList. The first failure logs a specific reason and throws NetworkException 2042
     * with a generic message. The method either throws or returns true, never false. A null map
     * throws NullPointerException from containsKey.
     */
    public static boolean validateHTTPMessageIntegrityProperties(HashMap<String, Object> integrityCheckProperties) throws Exception {
        // validate properties for each key.

        if (!(integrityCheckProperties.containsKey("algo") && KNYCommonUtility.isValidString(integrityCheckProperties.get("algo")))) {
            loggerUtility.logError("Properties sent for setting HTTP message integrity is invalid." + "Properties sent should contain the key 'algo' with a valid string as the value.");
            throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
        }
        // Runs after the string check, so a non-String algo has already been rejected above.
        if (!supportedAlgoList.contains(integrityCheckProperties.get("algo"))) {
            loggerUtility.logError("Properties sent for setting HTTP message integrity is invalid." + "Algorithm sent is not a valid.");
            throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
        }

        if (!(integrityCheckProperties.containsKey("salt") && KNYCommonUtility.isValidString(integrityCheckProperties.get("salt")))) {
            loggerUtility.logError("Properties sent for setting HTTP message integrity is invalid." + "Properties sent should contain the key 'salt' with a valid string as the value.");
            throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
        }

        if (!(integrityCheckProperties.containsKey("headerName") && KNYCommonUtility.isValidString(integrityCheckProperties.get("headerName")))) {
            loggerUtility.logError("Properties sent for setting HTTP message integrity is invalid." + "Properties sent should contain the key 'headerName' with a valid string as the value.");
            throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
        }

        // validateResp is optional, but when present it must be a Boolean; the manager later casts
        // it without checking.
        if (integrityCheckProperties.containsKey("validateResp")) {
            if (!(integrityCheckProperties.get("validateResp") instanceof Boolean)) {
                loggerUtility.logError("Properties sent for setting HTTP message integrity is invalid." + "Validate response flag 'validateResp' should be a valid Boolean data type.");
                throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
            }
        }
        // Validate array, if present.
        if (integrityCheckProperties.containsKey("hostNamesList")) {
            Object unTypecasted = integrityCheckProperties.get("hostNamesList");
            // The list must be an ArrayList: a LinkedList or any other List type is rejected. An
            // empty ArrayList passes and later means every URL is covered.
            if (unTypecasted instanceof ArrayList) {
                ArrayList hostNamesList = (ArrayList) unTypecasted;
                ListIterator iterator = hostNamesList.listIterator();
                while (iterator.hasNext()) {
                    if (!KNYCommonUtility.isValidString(iterator.next())) {
                        loggerUtility.logError("Properties sent for setting HTTP message integrity is invalid." + "Host names sent in host name list of the message integrity properties should be of type String.");
                        throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
                    }
                }
            } else {
                loggerUtility.logError("Properties sent for setting HTTP message integrity is invalid." + "Host name list sent in the message integrity properties should be of type ArrayList.");
                throw new NetworkException(2042, "SDKCommonsDomain", "Properties sent for setting HTTP message integrity is invalid.", null);
            }
        }

        loggerUtility.logInfo("Properties sent for HTTP Message Integrity is valid.");
        return true;
    }

    /**
     * A fresh random identifier is drawn on each call, so two calls with the same body produce
     * different header values.
     */
    public static String generateRequestHeaderForIntegrity(byte[] data, Map properties) {
        String requestIdentifier = getUniqueRandomString();

        String generatedCheckSum = generateCheckSumForData(data, requestIdentifier, KNYNetworkExchangeType.Request, properties);
        // The ';' separator lets the response check recover the identifier with split(";")[0].
        return new String(requestIdentifier + ";" + generatedCheckSum);
    }

    /**
     * An absent or empty host list means every URL is checked. Entries are compared against the
     * host of the URL.
     */
    public static boolean isIntegrityCheckRequiredForURL(String urlString, HashMap properties) {
        if (urlString == null) {
            return false;
        }
        if (properties == null) {
            return false;
        }
        // The cast holds because validation allows only an ArrayList under this key.
        ArrayList hostNames = (ArrayList) properties.get("hostNamesList");
        if (hostNames == null || hostNames.size() == 0) {
            return true;
        } else {
            String urlHost;
            try {
                // A malformed URL is reported as not covered, even when a host list is configured.
                urlHost = new URL(urlString).getHost().toLowerCase();
            } catch (MalformedURLException e) {
                return false;
            }
            Iterator<String> iterator = hostNames.iterator();
            while (iterator.hasNext()) {
                String hostName = iterator.next();
                // Checking the wild card.
                if (hostName.startsWith("*.")) {
                    // Only the wildcard suffix is lowercased; the URL host was lowercased above,
                    // so the suffix test ignores case.
                    hostName = hostName.substring("*.".length()).toLowerCase();
                    if (urlHost.endsWith(hostName)) {
                        return true;
                    }
                } else {
                    if (hostName.equalsIgnoreCase(urlHost)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Two-stage hash. The body is hashed first, or the literal "EMPTY_BODY" is used when it is
     * null or empty. Then the direction, salt, identifier and body hash are joined with ':' and
     * hashed again. For example, salt "s", id "AB12CD34" and a request body give
     * "Request:s:AB12CD34:<body hex>", and the hex digest of its UTF-8 bytes is returned. A
     * response uses the same inputs with the "Response" prefix.
     */
    public static String generateCheckSumForData(byte[] data, String requestIdentifier, KNYNetworkExchangeType exchangeType, Map properties) {
        // 1. Get the hash of the data.
        String hashedString;
        if (data == null || data.length == 0) {
            hashedString = "EMPTY_BODY";
        } else {
            // The raw body bytes are hashed as they are; only the joined string below is
            // explicitly encoded as UTF-8.
            hashedString = getHash(data, properties.get("algo").toString());
        }
        String checkSumBase;
        //2. Append to Salt + RequestIdentifier + dataHash
        if (exchangeType == KNYNetworkExchangeType.Request) {
            checkSumBase = "Request" + ":" + properties.get("salt") + ":" + requestIdentifier + ":" + hashedString;
        } else {
            checkSumBase = "Response" + ":" + properties.get("salt") + ":" + requestIdentifier + ":" + hashedString;
        }

        //3. Get the HashString
        try {
            // UTF-8 is a charset every Java platform must support, so the null return on
            // UnsupportedEncodingException is not expected in practice.
            hashedString = getHash(checkSumBase.getBytes("UTF-8"), properties.get("algo").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return hashedString;
    }

    /**
     * Takes the first 8 to 16 hex characters of an uppercased random UUID. For example, if nextInt
     * returns 3, the length is 11 and the first 11 non-dash characters are kept.
     */
    private static String getUniqueRandomString() {
        SecureRandom random = new SecureRandom();
        int randomStringLength = random.nextInt(9) + 8; // So we get length from 8 to 16.

        char[] randomString = new char[randomStringLength];
        String uuid = UUID.randomUUID().toString().toUpperCase();
        int uuid_Length = uuid.length();
        int randomStringPosition = 0;
        // The UUID has 32 hex chars and 4 '-' separators; only the hex chars are taken.
        for (int i = 0; randomStringPosition < randomStringLength && i < uuid_Length; i++) {
            char temp = uuid.charAt(i);
            // A one-character regex match per character; only the '-' separators fail it.
            if (randomStringPattern.matcher("" + temp).matches()) {
                randomString[randomStringPosition++] = temp;
            }
        }

        // The array is always filled, because a UUID string has 32 hex characters and at most 16
        // are needed.
        return new String(randomString);
    }

    /**
     * Returns the uppercase hex digest, or null after printing the stack trace when the algorithm
     * is not available. SHA256, for example, gives 32 bytes and so 64 hex characters.
     */
    private static String getHash(byte[] data, String algorithm) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance(algorithm);
            digester.update(data);
            return bytesToHex(digester.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF prevents sign
     * extension, so byte -1 becomes 255 and yields "FF", and 0x3A yields "3A".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
