package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is used to generate HMac-256 bit encoded security token
 */
public class BaseHMACGenerator {
    /**
     * Generates HMAC-256 bit token string
     * 
     * @param data TokenString to be encypted
     * @param key key for encrypting
     * @param algorithm algorithm used for encoding
     * @return HMAC-256 bit token as byte array
     * @throws BinaryDataException
     */
    public static byte[] HmacSHA256(String data, byte[] key, String algorithm) throws BinaryDataException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (Exception e) {
            BinaryLogger
                    .logError("[BaseHMACGenerator HmacSHA256] caught exception applying Hmac to data" + e.getMessage());
            throw new BinaryDataException(5010, 
                                            "Error in Applying HmacSHA-256 Algorithm on data", 
                                            e, 
                                            "S3HMACGenerator");
        }
    }
}
