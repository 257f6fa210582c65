/*
 * The store behind kony.keychain: each item is encrypted with a key of the Android key store and
 * kept in the app's private preferences under its identifier. Status codes: 0 done, -25300 no
 * item under the identifier, -25293 the item can't be encrypted or decrypted (KeyChainLib itself
 * answers -4 below API 18 and -50 for bad arguments). From API 23 on items are encrypted with an
 * AES-GCM key; on 18 to 22 with an RSA key pair through AsymmetricKeyHelper.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.solvavo.android.KonyApplication;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import app.layout.AsymmetricKeyHelper;

public final class KeyChainHelper {
    static final int STATUS_OK = 0;
    static final int STATUS_NOT_FOUND = -25300;
    static final int STATUS_CRYPTO_FAILED = -25293;
    private static final String PREFERENCES = "KonyKeyChain";
    private static final String KEY_ALIAS = "KonyKeyChainKey";
    private static final String TAG = "KeyChainHelper";

    private KeyChainHelper() {
    }

    private static SharedPreferences preferences() {
        return KonyApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized int save(String identifier, String data) {
        try {
            preferences().edit().putString(identifier, encrypt(data)).commit();
            return STATUS_OK;
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "save failed: " + e);
            return STATUS_CRYPTO_FAILED;
        }
    }

    /** The item's text, or a status code (a number) when there is none or it can't be read. */
    public static synchronized Object retrieve(String identifier) {
        String stored = preferences().getString(identifier, null);
        if (stored == null) {
            return STATUS_NOT_FOUND;
        }
        try {
            return decrypt(stored);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "retrieve failed: " + e);
            return STATUS_CRYPTO_FAILED;
        }
    }

    public static synchronized int remove(String identifier) {
        SharedPreferences prefs = preferences();
        if (!prefs.contains(identifier)) {
            return STATUS_NOT_FOUND;
        }
        prefs.edit().remove(identifier).commit();
        return STATUS_OK;
    }

    private static SecretKey secretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(KEY_ALIAS, null);
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /** Base64 of the 12-byte IV followed by the AES-GCM cipher text (or of the RSA cipher text). */
    private static String encrypt(String data) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                AsymmetricKeyHelper.generateKeyPair(KonyApplication.getAppContext(), KEY_ALIAS, KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1, null, null, 2048, 65537);
            }
            return Base64.encodeToString(AsymmetricKeyHelper.encryptWithPublicKey(KEY_ALIAS, "RSA/ECB/PKCS1Padding", data), Base64.NO_WRAP);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey());
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String stored) throws Exception {
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return AsymmetricKeyHelper.decryptWithPrivateKey(KEY_ALIAS, "RSA/ECB/PKCS1Padding", bytes);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, bytes, 0, 12));
        return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
    }
}
