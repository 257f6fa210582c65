/*
 * Enforces public-key pinning on HTTPS connections. configure reads a properties value and, only
 * when it selects the pinned mode, loads a JSON pinset asset into static maps that link exact and
 * wildcard host names to base64 SHA-256 pins. Each instance builds trust manager extensions from
 * the platform's default trust store. handlePinning takes a connection's server certificates and,
 * on API 17 and above, swaps them for the chain the platform validated. It then hashes each
 * certificate's public key and requires at least one hash to appear among the pins for the host,
 * checking exact names first and then the wildcard parent. The maps start empty and are shared by
 * every instance, so configure must run before any check can succeed.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 Pinset File format
 {
 ex.domain.com:
 [
 "aabb==","aabb==","aabb=="
 ],
 *.ex.domain.com:
 [
 "ccdd==","ccdd==","ccdd=="
 ]
 }
 */
class KNYPublicKeyPinningManager {
    
    private static String TAG                     = "KNYPublicKeyPinningManager";
    
    // Util for logging
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    
    /**
     * Only configure writes this flag, and it only ever sets it to true, so calling configure
     * again never turns pinning off.
     */
    private static boolean isPinningEnabled       = false;
    
    /**
     * Keys are lowercased host names taken as written in the pinset, and values are their base64
     * pins.
     */
    private static HashMap<String, Set<String>> exactDomainsMap    = new HashMap<String, Set<String>>();
    
    /**
     * Keys are wildcard entries with the leading "*." removed and then lowercased, so
     * "*.ex.domain.com" is stored as "ex.domain.com".
     */
    private static HashMap<String, Set<String>> wildcardDomainsMap = new HashMap<String, Set<String>>();
    
    // Map to cache the exact domains as well as wildcard domains of the URL for which pinning
    // validation is performed
    private static HashMap<String, Set<String>> cachedDomainsMap   = new HashMap<String, Set<String>>();
    
    /**
     * A missing property or any value other than ALLOW_PINNED leaves pinning off and the maps
     * untouched.
     */
    static void configure(Properties prop) {
        String configValue = prop.getProperty("NetworkTrustConfig");
        if (configValue != null) {
            KNYNetworkTrustConfigEnum networkTrustConfig = KNYNetworkTrustConfigEnum.get(configValue.trim());
            
            if (networkTrustConfig == KNYNetworkTrustConfigEnum.ALLOW_PINNED) {
                isPinningEnabled = true;
                // Load the pinset into hashmaps
                loadPinsFromAssets();
            }
        }
    }
    
    static boolean isPinningEnabled() {
        return isPinningEnabled;
    }
    
    /**
     * Tablets read the same file under a "tab/" prefix. Pinset keys that fail the host-name check
     * are skipped without logging. Any exception, such as a missing asset, malformed JSON or a
     * non-array value, is only logged, and the maps may then be left partly filled.
     */
    private static void loadPinsFromAssets() {
        String fileName = "certs/public_keys.json";
        if (KNYNetworkHelper.isTablet()) {
            fileName = "tab/" + fileName;
        }
        
        try {
            InputStream is    = KNYNetworkHelper.getApplicationContext()
                    .getAssets()
                    .open(fileName);
            int         bytes = 0;
            // The buffer is sized from available() and filled by a single read. An empty asset
            // gives a zero-length buffer, for which read returns 0 rather than -1, so it reaches
            // the JSON parser and ends in the catch block.
            byte[]      buffer = new byte[is.available()];
            bytes = is.read(buffer);
            is.close();
            if (bytes != -1) {
                // Clearing happens before parsing, and it includes the cache, so wildcard results
                // from an earlier pinset do not survive a reload.
                clearAllDomainMaps();
                String     jsonAsString = new String(buffer, "UTF-8");
                JSONObject jsonObject   = new JSONObject(jsonAsString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String domain = keys.next();
                    if (KNYNetworkHelper.isHostNameValidWithRegexPrefix(domain)) {
                        JSONArray jsonArray = jsonObject.getJSONArray(domain);
                        Set<String> pins = new HashSet<String>();
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            pins.add(jsonArray.getString(i));
                        }
                        
                        // Only the first "*." is stripped, so "*.a.b.com" becomes the key
                        // "a.b.com".
                        if (domain.startsWith("*.")) {
                            // Strip the wildcard prefix "*." and then add entire string to preset as
                            // key and set of pins as value
                            wildcardDomainsMap.put(domain.substring(domain.indexOf(".") + 1)
                                            .toLowerCase(), pins);
                        }
                        else {
                            exactDomainsMap.put(domain.toLowerCase(), pins);
                        }
                    }
                }
            }
            else {
                loggerUtility.logError(TAG + "Error while reading "
                        + fileName
                        + ". File is empty");
            }
        }
        catch (Exception e) {
            loggerUtility.logError(TAG + "Error while reading "
                    + fileName
                    + e.getMessage());
        }
    }
    
    private static void clearAllDomainMaps() {
        exactDomainsMap.clear();
        wildcardDomainsMap.clear();
        cachedDomainsMap.clear();
    }
    
    /**
     * Stays null below API 17, or when building the default trust manager throws.
     */
    private X509TrustManagerExtensions trustManagerExtensions = null;
    
    KNYPublicKeyPinningManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initializeTrustManagerExtensions();
        }
    }
    
    /**
     * For "api.example.com" the exact pins are tried first. If that fails, the host has three
     * parts, so its parent "example.com" is looked up among the wildcard keys. A two-part host
     * such as "example.com" is used as its own wildcard key, so "*.example.com" also covers the
     * bare domain. A single-label host without exact pins always fails.
     */
    private void validatePinning(List<X509Certificate> chain, String domain) throws SSLException {
        // Convert domain to lowercase
        domain = domain.toLowerCase();
        boolean success = false;
        Set<String> exactPins = exactDomainsMap.get(domain);
        if (exactPins != null) {
            success = matchPins(getPinsFromCertificateChain(chain), exactPins);
        }
        
        // Hostname with minimum 2 parts is acceptable.
        int domainLength = domain.split("\\.").length;
        if (!success && domainLength >= 2)   {
            // Checks the validity of the pins against exact domain configuration and then
            // wildcard domain
            synchronized (cachedDomainsMap) {
                Set<String> wildcardPins = cachedDomainsMap.get(domain);
                if (wildcardPins == null) {
                    // Domain may be parent domain, for which wildcard should be matched. Identify
                    // top level domain minus first part
                    // As a default value current domain can be considered as wildcard check, and if
                    // it has two parts
                    String     newDomain       = domain;
                    Set<String> tempWildcardPins = new HashSet<>();
                    // If parts are > 2 assume it as subdomain and pick the remaining hostname
                    // ['drive.myfolder.google.com'] top level domain will be ['myfolder.google.com']
                    if (domainLength > 2) {
                        newDomain = newDomain.substring(newDomain.indexOf(".") + 1);
                    }
                    
                    Set<String> keys = wildcardDomainsMap.keySet();
                    // This scan is equivalent to a direct lookup of newDomain and stops at the
                    // first equal key.
                    for (String wildcardDomain : keys) {
                        if (newDomain.equals(wildcardDomain)) {
                            tempWildcardPins.addAll(wildcardDomainsMap.get(wildcardDomain));
                            break;
                        }
                    }
                    
                    // An empty set is cached too, so later misses for the same host skip the scan
                    // and fail in matchPins.
                    cachedDomainsMap.put(domain, tempWildcardPins);
                    success = matchPins(getPinsFromCertificateChain(chain), tempWildcardPins);
                }
                else {
                    success = matchPins(getPinsFromCertificateChain(chain), wildcardPins);
                }
            }
        }
        if (!success) {
            throw new SSLPeerUnverifiedException("Pin verification failed\n");
        }
    }
    
    /**
     * Returns true when any server pin is configured, and false for an empty server list or an
     * empty configured set.
     */
    private boolean matchPins(ArrayList<String> serverPins, Set<String> configuredPins) {
        boolean success = false;
        for (String serverPin : serverPins) {
            if (configuredPins.contains(serverPin)) {
                success = true;
            }
        }
        return success;
    }
    
    /**
     * Produces one pin per certificate, in chain order. digest() resets the MessageDigest, so each
     * hash covers only that certificate's encoded public key, which is its X.509
     * SubjectPublicKeyInfo.
     */
    private ArrayList<String> getPinsFromCertificateChain(List<X509Certificate> certChain) {
        ArrayList<String> pins = new ArrayList<String>();
        String hashedKey = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] publickey = null;
            for (X509Certificate cert : certChain) {
                publickey = cert.getPublicKey()
                        .getEncoded();
                digest.update(publickey, 0, publickey.length);
                hashedKey = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                pins.add(hashedKey);
            }
        }
        catch (NoSuchAlgorithmException e) {
            // Without SHA-256 the list comes back empty, and every pin check then fails.
            loggerUtility.logDebug(TAG + " " + Log.getStackTraceString(e));
        }
        return pins;
    }
    
    @RequiresApi(api = 17)
    private List<X509Certificate> getTrustedChain(X509Certificate[] chain, String domain)
            throws CertificateException {
        // Validates the chain against the default trust anchors for this host with auth type
        // "RSA". It returns the chain the platform built, which can contain certificates the
        // server did not send, and throws CertificateException when the chain is not trusted.
        return trustManagerExtensions.checkServerTrusted(chain, "RSA", domain);
    }
    
    @RequiresApi(api = 17)
    private void initializeTrustManagerExtensions() {
        try {
            // Passing a null KeyStore to init makes the factory use the system's default trust
            // anchors, and the first X509TrustManager found is wrapped.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            trustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
        }
        catch (Exception e) {
            loggerUtility.logError(TAG + "Error while configuring KonyPublicKeyPinningManager. " + e.getMessage());
        }
    }
    
    /**
     * The connection must already be established for getServerCertificates to return its
     * certificates. This method checks pins itself and does not consult isPinningEnabled.
     */
    void handlePinning(HttpsURLConnection tempConnection) throws SSLException, CertificateException {
        //Get the server certificate.
        String             domain              = tempConnection.getURL()
                .getHost();
        Certificate[]      certificates        = tempConnection.getServerCertificates();
        X509Certificate[]  x509Certificates    = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
        List<X509Certificate> listOfCertificates = Arrays.asList(x509Certificates);
        
        // Validate server certificate public key hash
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Use TrustManager for this purpose. For SDK versions less than 17, fallback is used
            listOfCertificates = getTrustedChain(x509Certificates, domain);
        }
        
        // Throws SSLPeerUnverifiedException when no certificate's key hash is pinned for the host.
        validatePinning(listOfCertificates, domain);
    }
    
}
