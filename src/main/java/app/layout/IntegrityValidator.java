/*
 * Keeps one app-wide HTTP integrity configuration, built from a Lua table by configure, and
 * produces the digests used to sign requests and check responses. Each request works on its own
 * snapshot from copyInstance, which carries a nonce and a result code of its own.
 * createRequestValidation or createRequestValidationFor must run first. It stores a fresh nonce
 * and hashes "Request:salt:nonce:content". A later validateResponseBody or validateResponseNonce
 * hashes "Response:salt:nonce:content" with that same stored nonce. It compares the digest with
 * the received header value, ignoring case, and records 1 for a match or 2 for a mismatch.
 */
package app.layout;

import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 
 * Holds the HTTP integrity check configuration and the per-request nonce state
 *
 */
public final class IntegrityValidator {
    
    /**
     * Log tag for exceptions logged by the digest and stream helpers.
     */
    private static String TAG = "KonyHTTPIntegrityUtil";
    /**
     * Supported algorithms
     */
    private static String[] ALGORITHMS = { "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
    /**
     * Currently configured integrity settings
     */
    private static IntegrityValidator instance = null;
    
    /**
     * Canonical spelling taken from ALGORITHMS by configure, later passed straight to
     * MessageDigest.getInstance.
     */
    private String algorithm = null;
    
    /**
     * Trimmed salt of at most 1024 characters, placed right after the prefix in both request and
     * response digest inputs.
     */
    private String salt = null;

    /**
     * Trimmed header name, between 1 and 64 characters after configure.
     */
    private String headerName = null;

    private boolean validateResp = false;

    /**
     * An empty list makes matchesHost accept any non-null host.
     */
    private ArrayList<String> hostNames = new ArrayList<String>(10);

    /**
     * Replaced on every request-validation call and read by both response checks, so a response
     * must be checked before the next request validation on this object.
     */
    private String nonce = null;  

    // 0 = not validated, 1 = success, 2 = failure
    private int result = 0;
    

    
    /**
     * The marker stands in for the body digest when validateResponseBody gets no bytes.
     */
    static String getEmptyBodyMarker() {
        return EMPTY_BODY_MARKER;
    }

    
    /**
     * Returns null when nothing is configured. Otherwise the copy gets the configuration fields
     * but starts with a null nonce and result 0, so each copy tracks a single exchange. Every
     * copied string is non-null, because configure publishes an instance only after setting all
     * three.
     */
    static IntegrityValidator copyInstance()  {
        if(instance == null) {
            return null;
        }
        IntegrityValidator helper = new IntegrityValidator();
        helper.algorithm = new String(instance.algorithm);
        helper.salt = new String(instance.salt);
        helper.headerName = new String(instance.headerName);
        helper.validateResp = instance.validateResp;
        // The clone gives the copy its own list, so later changes to either list do not reach the
        // other.
        helper.hostNames = (ArrayList<String>)instance.hostNames.clone();
        return helper;
    }
    
    /**
     * Configure the integrity check parameters
     * 
     * @param argsObj
     *            - argsObj contains algo, salt, headerName, validateResp and optionally hostNamesList
     */
    public final static void configure(Object[] argsObj) {
        // Error code 101 covers missing arguments or keys, and 100 covers keys present with a bad
        // type or value.
        if (null == argsObj || argsObj.length <= 0 || !(argsObj[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid number of Arguments");
        }
        // configure algorithm type
        LuaTable paramsTable = (LuaTable) argsObj[0];
        // An absent key reads as LuaNil.nil, which is what each required-key check tests.
        Object algo = paramsTable.getTable("algo");
        if (algo == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument algo");
        }
        Object salt = paramsTable.getTable("salt");
        if (salt == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument salt");
        }
        Object headerName = paramsTable.getTable("headerName");
        if (headerName == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument headerName");
        }

        Object validateResp = paramsTable.getTable("validateResp");
        if (validateResp == LuaNil.nil) {
            throw new LuaError(101, "Error", "Missing argument validateResp");
        }

        // Optional key: nil leaves hostNames empty, and any other non-table value is rejected
        // further down.
        Object hostNamesList = paramsTable.getTable("hostNamesList");
        // Built separately and assigned to instance only at the end, so any LuaError thrown on the
        // way leaves the previous configuration untouched.
        IntegrityValidator helper = new IntegrityValidator();
        if (algo instanceof String) {
            String tmpAlgo = algo.toString().trim();
            // SHA224 not supported below API level 21
            if (tmpAlgo.equalsIgnoreCase("SHA224") && KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP)
            {
                throw new LuaError(100, "Error", "Invalid argument algo." + "SHA224 Not supported below API level 21");
            }
            // Case-insensitive match to the canonical name, for example " sha256 " trims and
            // matches to "SHA256". Unknown names leave algorithm null.
            for (String at : ALGORITHMS) {
                if (tmpAlgo.equalsIgnoreCase(at)) {
                    helper.algorithm = at;
                    break;
                }
            }
            if(helper.algorithm == null) {
                throw new LuaError(100, "Error", "Invalid argument algo");
            }else {
                try {
                    // Probes the device's providers now, so an unsupported name fails during
                    // configure rather than making digestHex return null later.
                    MessageDigest.getInstance(helper.algorithm);
                } catch(NoSuchAlgorithmException ex) {
                    throw new LuaError(100, "Error", "Invalid argument algo. This algorithm is not supported on this device\n"+ex);
                }
            }
        } else {
            throw new LuaError(100, "Error", "Invalid argument algo");
        }

        if (salt instanceof String) {
            String strSalt = salt.toString().trim();
            // For example, a 1500-character salt keeps only its first 1024 characters.
            if (strSalt.length() > 1024) {
                strSalt = strSalt.substring(0, 1024);
            }
            helper.salt = strSalt;
        } else {
            throw new LuaError(100, "Error", "Invalid argument salt");
        }

        if (headerName instanceof String) {
            String strHeader = headerName.toString().trim();
            // Over-long names are cut to 64 characters. The empty check sits in the else branch
            // because a name longer than 64 cannot be empty.
            if (strHeader.length() > 64) {
                strHeader = strHeader.substring(0, 64);
            } else if (strHeader.equals("")) {
                throw new LuaError(100, "Error", "Invalid argument headerName");
            }
            helper.headerName = strHeader;
        } else {
            throw new LuaError(100, "Error", "Invalid argument headerName");
        }

        if (validateResp instanceof Boolean) {
            helper.validateResp = (Boolean) validateResp;
        } else {
            throw new LuaError(100, "Error", "Invalid argument validateResp");
        }

        if (hostNamesList instanceof LuaTable) {
            LuaTable table = (LuaTable) hostNamesList;
            // Every element must be a non-empty string that passes isValidHostName. The first bad
            // element aborts the whole configuration.
            for (Object obj : table.list) {
                if (obj instanceof String) {
                    String host = obj.toString().trim();
                    if (host.equals("")) {
                        throw new LuaError(100, "Error", "Invalid argument hostNamesList." + "Empty string ");
                    }
                    if (IntegrityValidator.isValidHostName(host)) {
                        helper.hostNames.add(host);
                    } else {
                        throw new LuaError(100, "Error", "Invalid argument hostNamesList. hostName = " + host);
                    }
                } else {
                    throw new LuaError(100, "Error", "Invalid argument hostNamesList. Invalid value " + obj);
                }
            }
        } else if (hostNamesList != LuaNil.nil) {
            throw new LuaError(100, "Error", "Invalid argument hostNamesList");
        }

        // Publishing the new object replaces the old one. Copies made earlier keep their own
        // fields.
        instance = helper;
    }

    /**
     * Clear the configured integrity check parameters
     */
    public final static void reset(){
        // After this, copyInstance returns null until configure succeeds again.
        instance = null;
    }


    /**
     * Drops one leading "*." and then needs at least two dot-separated labels, each made of
     * letters, digits or hyphens. For example, "*.api.example.com" passes, while "localhost"
     * yields one part and fails.
     */
    final static boolean isValidHostName(String hostName) {
        if (hostName.startsWith("*.")) {
            hostName = hostName.substring(2);
        }

        String[] parts = hostName.split("\\.");

        if (parts.length <= 1) {
            return false;
        }

        for (String part : parts) {
            if (!HOST_NAME_PATTERN.matcher(part).matches()) {
                return false;
            }
        }

        return true;
    }

    /*
     * return hexadecimal string corresponding to byte array using supplied
     * algorithm
     */
    final String digestHex(byte[] bytes) {
        // Produces uppercase hex, two characters per digest byte, so SHA256 yields 64 characters.
        // Returns null, after logging, if the algorithm cannot be loaded.
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            byte[] digest = md.digest();
            // Create Hex String
            char[] hexChars;
            hexChars = new char[digest.length * 2];
            for (int j = 0; j < digest.length; j++) {
                // The mask removes sign extension: byte -81 becomes 175, which splits into nibbles
                // 10 and 15 and gives "AF".
                int v = digest[j] & 0xFF;
                hexChars[j * 2] = HEX_DIGITS[v >>> 4];
                hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
            return new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Encoding as UTF-8 makes the digest independent of the platform default charset. Returns null
     * if encoding or digesting fails.
     */
    private String digestUtf8(String str) {
        String s = null;
        try {
            s = digestHex(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }

        return s;
    }

    /**
     * Entries starting with "*." match by lowercase suffix; other entries must equal the host
     * ignoring case. For example, "*.example.com" matches "API.Example.com", whose lowercase form
     * ends with "example.com".
     */
    final boolean matchesHost(String host) {
        if (host == null) {
            return false;
        }

        if ((hostNames == null) || (hostNames.size() == 0)) {
            return true;
        }

        for (String singleHost : hostNames) {
            if (singleHost.startsWith("*.")) {
                String domain = singleHost.substring(2).toLowerCase();
                host = host.toLowerCase();
                if (host.endsWith(domain)) {
                    return true;
                }
            } else {
                if (singleHost.equalsIgnoreCase(host)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With no body content, the new nonce itself is hashed as the content.
     */
    final String createRequestValidation() {
        nonce = generateNonce();
        return buildRequestDigest(nonce, nonce);
    }

    final String createRequestValidationFor(String content) {
        nonce = generateNonce();
        return buildRequestDigest(nonce, content);
    }

    /**
     * For example, salt "s", nonce "AB12CD34" and content "x" give the input
     * "Request:s:AB12CD34:x", which is then hashed as UTF-8.
     */
    private String buildRequestDigest(String nonce, String content) {
        StringBuilder builder = new StringBuilder();
        builder.append("Request:");
        builder.append(salt);
        builder.append(':');
        builder.append(nonce);
        builder.append(':');
        builder.append(content);

        return digestUtf8(builder.toString());
    }

    /**
     * Uses the stored nonce from the last request validation. The "Response:" prefix makes this
     * input differ from the request input for the same salt, nonce and content.
     */
    private String buildResponseDigest(String content) {
        StringBuilder builder = new StringBuilder();
        builder.append("Response:");
        builder.append(salt);
        builder.append(':');
        builder.append(nonce);
        builder.append(':');
        builder.append(content);
        return digestUtf8(builder.toString());
    }

    /**
     * Returns null for a null stream. Otherwise it reads 1024-byte chunks until end of stream, and
     * the finally block closes the input stream on success or failure, so the caller hands over
     * ownership of it.
     */
    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            byte[] temp = new byte[1024];
            int read = 0;

            while ((read = in.read(temp)) != -1) {
                bos.write(temp, 0, read);
            }

            bos.flush();

            return bos.toByteArray();
        } finally {
            LuaValues.closeQuietly(bos);
            LuaValues.closeQuietly(in);
        }
    }

    /**
     * Same as readAll, but an IOException is logged and turned into a null result.
     */
    static byte[] readAllQuietly(InputStream in) {
        byte[] result = null;
        try {
            result = readAll(in);
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }

        return result;
    }


    /**
     * A missing header counts as failure. Otherwise the body's hex digest, or EMPTY_BODY_MARKER
     * for null or empty bytes, becomes the content of the response digest. The check ignores case,
     * because digestHex emits uppercase and the header may use either case. The outcome is also
     * kept for getResult.
     */
    final int validateResponseBody(String headerValue, byte[] bytes) {
        if (headerValue == null) {
            result = 2;
            return result;
        }

        String bodyDigest;
        if (bytes == null || bytes.length == 0) {
            bodyDigest = EMPTY_BODY_MARKER;
        } else {
            bodyDigest = digestHex(bytes);
        }

        String builtDigest = buildResponseDigest(bodyDigest);

        if (builtDigest.equalsIgnoreCase(headerValue)) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Same check as validateResponseBody, except the stored nonce itself is the content.
     */
    final int validateResponseNonce(String headerValue) {
        if (headerValue == null) {
            result = 2;
            return result;
        }

        String builtDigest = buildResponseDigest(nonce);

        if (builtDigest.equalsIgnoreCase(headerValue)) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Length is uniform in 8..16, because nextInt(9) yields 0..8 and 8 is added. Characters come
     * in order from an uppercased random UUID, skipping its hyphens. The UUID's 32 hex digits
     * always cover 16 characters, so the nonce holds only 0-9 and A-F.
     */
    static private String generateNonce() {
        final int NONCE_MIN_LENGTH = 8;
        final int NONCE_MAX_LENGTH = 16;
        SecureRandom rnd = new SecureRandom();
        int nonceLength = rnd.nextInt(NONCE_MAX_LENGTH - NONCE_MIN_LENGTH + 1) + NONCE_MIN_LENGTH;
        char[] characters = new char[nonceLength];
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.toUpperCase();
        int len = uuid.length();
        int count = 0;
        for (int i = 0; (count < nonceLength && i < len); i++) {
            char c = uuid.charAt(i);
            if (ALPHANUMERIC_PATTERN.matcher(c + "").matches()) {
                characters[count++] = c;
            }
        }

        return new String(characters);
    }


    /**
     * @return the headerName
     */
    final String getHeaderName() {
        return headerName;
    }

    /**
     * @return the nonce
     */
    final String getNonce() {
        return nonce;
    }

    /**
     * @return the validateResp
     */
    final boolean isValidateResp() {
        return validateResp;
    }

    /**
     * Returns 0 until one of the response checks has run on this object.
     */
    final int getResult() {
        return result;
    }

    private static String EMPTY_BODY_MARKER = "EMPTY_BODY";

    /**
     * Applied to one label at a time. It sets no length limit and allows leading or trailing
     * hyphens.
     */
    private static Pattern HOST_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9\\-]+");

    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Only uppercase letters are listed because the UUID is uppercased first, so in practice this
     * filter just drops the hyphens.
     */
    private static Pattern ALPHANUMERIC_PATTERN = Pattern.compile("[A-Z0-9]");

}
