/*
 * Decides whether a database should be encrypted from its options map. It returns true only when a
 * deviceDbEncryptionKey entry holds a non-empty String, false when that entry is absent, null or
 * empty, and throws for any other type.
 */
package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.HashMap;

/**
 * Common utility methods for the database layer.
 *
 */

public class KNYDatabaseUtility {

    /**
     * Validate if the connection options for the DB are proper or not.
     * Check if the key sent is either proper String value or not. If not throw KNYDatabaseException
     *
     * @param options options that specifies the properties for the DB
     *
     * @return returns true if the given key is valid otherwise false
     * @throws KNYDatabaseException throws exception if the key sent has problems
     *
     */
    public static boolean areConnectionOptionsValid(HashMap<String, Object> options) throws KNYDatabaseException {
        boolean encryptionSupported = false;
        // A null map, or one without the key, means no encryption, so false is returned without
        // logging anything.
        if (options != null && options.containsKey("deviceDbEncryptionKey")) {
            Object dbEncryptionPass = options.get("deviceDbEncryptionKey");
            // Emptiness is tested on the string form before the type check, so an empty non-String
            // value returns false instead of throwing.
            if (dbEncryptionPass == null || String.valueOf(dbEncryptionPass).isEmpty()) {
                KNYLoggerUtility.getSharedInstance().logWarning("Encryption key sent is either null/empty.");
                return false;
            }
            // A non-empty value of another type, such as the Integer 1234, fails here with code
            // 2475.
            if(!(dbEncryptionPass instanceof String)) {
                KNYLoggerUtility.getSharedInstance().logFatal("Encryption key sent is not of type String.");
                throw new KNYDatabaseException(2475, "SDKCommonsDomain",
                        KNYDatabaseErrorMessages.EM_SYNC_INVALID_ENCRYPTION_KEY);
            }
            encryptionSupported = true;
        }
        return encryptionSupported;
    }
}
