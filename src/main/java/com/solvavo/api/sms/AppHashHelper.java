package com.solvavo.api.sms;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyMain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the app hash for SMS Retriever messages from the package name and signing certificate.
 */
public class AppHashHelper extends ContextWrapper {
    private static String TAG = "a";
    private static String appHash;

    public AppHashHelper(Context context) {
        super(context);
    }

    /**
     * Get the app hashes for all signatures of the current package
     * @return list of app hashes
     */
    public static ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();

        try {
            // Get all package signatures for the current package
            String packageName = KonyMain.getAppContext().getPackageName();
            PackageManager packageManager = KonyMain.getAppContext().getPackageManager();
            Signature[] signatures;

            // API 28 added signingInfo and GET_SIGNING_CERTIFICATES; older versions only have the
            // signatures field.
            if (Build.VERSION.SDK_INT < 28) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            }

            int signaturesLength = signatures.length;

            for (int signaturesIndex = 0; signaturesIndex < signaturesLength; signaturesIndex++) {
                Signature signature = signatures[signaturesIndex];

                String hash = computeHash(packageName, signature.toCharsString());

                // Null check is to avoid adding null to ArrayList.
                if (hash != null) {
                    // One hash per signer, in signer order; SMSManager.getAppHashKey uses only the
                    // first.
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (Exception exception) {
            // Any failure, not just a missing package, ends with the hashes collected so far,
            // possibly an empty list.
            Log.e(TAG, "Package not found", exception);
        }

        return appCodes;
    }

    /**
     * Computing hash of package name and signature with the SHA-256 algorithm
     * @param packageName package name
     * @param signature signature chars
     * @return the first 11 Base64 characters of the hash
     */
    private static String computeHash(String packageName, String signature) {
        String value = packageName + " " + signature;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            //StandardCharsets is available from API 19
            if (Build.VERSION.SDK_INT >= 19) {
                messageDigest.update(value.getBytes(StandardCharsets.UTF_8));
            } else {
                messageDigest.update(value.getBytes());
            }

            // 9 digest bytes give 12 Base64 characters unpadded (9 * 8 / 6 = 12), of which the
            // first 11 are kept.
            String hashSignature = Base64.encodeToString(Arrays.copyOfRange(messageDigest.digest(), 0, 9), Base64.NO_WRAP | Base64.NO_PADDING);

            appHash = hashSignature.substring(0, 11);

        } catch (NoSuchAlgorithmException exception) {
            Log.e(TAG, "No Such Algorithm Exception", exception);
        }

        // On NoSuchAlgorithmException this returns the hash of the previous call, held in the
        // static field, or null if none.
        return appHash;
    }

}
