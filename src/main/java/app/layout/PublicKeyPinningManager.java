package app.layout;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PublicKeyPinningManager
 * This is internal class performs public key pinning by maintaining a white list of pins (public key hashes of trusted Certificates).
 * It reads the pins provided by application and does following:
 * a) It configures the https connection for the host if allowed by the white list of pins.
 * b) It throws an exception if the host is not allowed.
 */
public final class PublicKeyPinningManager {
    private static String TAG = "KonyPublicKeyPinningManager";
    private static HashMap<String, Set<String>> exactPinsByHost = new HashMap<String, Set<String>>();
    private static HashMap<String, Set<String>> wildcardPinsByDomain =  new HashMap<String, Set<String>>();
    private static HashMap<String, Set<String>> resolvedPinCache = new HashMap<String, Set<String>>();
    private static boolean pinningEnabled = false;
    private X509TrustManagerExtensions trustManagerExtensions = null;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    PublicKeyPinningManager() {
        // If version is less than 17, use default android implementation.
        if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initTrustManagerExtensions();
        }
    }

    /*
      Check if any of one certificate's public key hash matches any of the pins of allowed host.
     */
    private static boolean containsAnyPin(ArrayList<String> hashList, Set<String> pinSet) {
        // Any single hash from the chain matching a pin is enough; leaf, intermediate and root
        // keys all count.
        boolean isContainsAnyPin = false;
        for(String hash : hashList) {
            if(pinSet.contains(hash)) {
                // Do not preempt even if host id contains one pin.
                isContainsAnyPin = true;
            }

        }
        return isContainsAnyPin;
    }

    /*
      Compute the SHA-256 public-key hashes of all given certificates.
      Returns the computed hash as base64 encoded string.
    */
    private static ArrayList<String> computePublicKeyHashes(List<X509Certificate> certificates) {
        ArrayList<String> publicKeyHashes = new ArrayList<String>();
        try {
            // Add the digest and move to compute next digest
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            for (X509Certificate certificate: certificates) {
                byte[] publicKey = certificate.getPublicKey().getEncoded();
                // digest() resets the digest after each certificate, so every hash covers only
                // that certificate's encoded public key (SubjectPublicKeyInfo), not the running
                // total.
                sha256.update(publicKey, 0, publicKey.length);
                // NO_WRAP keeps the Base64 string on one line so it can equal a pin string from
                // the JSON exactly.
                publicKeyHashes.add(Base64.encodeToString(sha256.digest(), Base64.NO_WRAP));
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable the list comes back empty, no pin can match and every
            // pinned connection fails.
            KonyApplication.getLogger().log(0, TAG, Log.getStackTraceString(e));
        }
        return publicKeyHashes;
    }

    /**
     * load White listed pins for public key pinning.
     * allows array of pins to be added in certs/public_keys.json
     */
    private static void loadPinsFromJson() {
        String fileName = "certs/public_keys.json";
        if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
            fileName = "tab" + "/" + fileName;
        }
        try {
            InputStream input = KonyMain.getAppContext().getAssets().open(fileName);
            // available() is taken as the full file size and one read() fills the buffer; a
            // shorter read leaves trailing zero bytes that make the JSON fail to parse.
            byte[] buffer = new byte[input.available()];
            int bytesRead = input.read(buffer);
            input.close();
            // An empty asset gives a zero-length buffer, so read() returns 0 rather than -1 and
            // the parse below fails and is logged instead.
            if (bytesRead == -1) {
                KonyApplication.getLogger().log(2, TAG, "Error while reading " + fileName + ". File is empty");
            }
            else {
                // The three maps are cleared only once the file has been read, so a missing file
                // keeps any earlier pins; the cache is cleared too so stale wildcard results are
                // not reused.
                exactPinsByHost.clear();
                wildcardPinsByDomain.clear();
                resolvedPinCache.clear();
                String pinnedCertificates = new String(buffer, "UTF-8");
                JSONObject jObject = new JSONObject(pinnedCertificates);
                Iterator<?> keys = jObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Keys that fail the host name check are dropped without any log entry.
                    if (IntegrityValidator.isValidHostName(key)) {
                        Set<String> pinSet = new HashSet<String>();
                        Object keyValue = jObject.get(key);
                        if (keyValue instanceof JSONArray) {
                            JSONArray jArray = jObject.getJSONArray(key);
                            int length = jArray.length();
                            for (int index = 0; index < length; index++) {
                                Object object = null;
                                try {
                                    object = jArray.get(index);
                                }
                                catch (Exception e) {
                                    // A bad array element is skipped; the other pins for that host
                                    // are still loaded.
                                    continue;
                                }
                                if (object instanceof String) {
                                    pinSet.add(object.toString());
                                } else if(object != null){
                                    KonyApplication.getLogger().log(0, TAG, "Provided Pin value = "+ object.toString() + " should be of type string for domain :: " + key);
                                }
                            }
                        } else if (keyValue instanceof String) {
                            pinSet.add(keyValue.toString());
                        } else {
                            if(keyValue != null){
                                KonyApplication.getLogger().log(0, TAG, "Provided Pin/Pins set = "+ keyValue.toString() + " should be of type array or string for domain :: " + key);
                            }
                            // A value that is neither an array nor a string adds no entry for the
                            // host, so that host is rejected while pinning is on.
                            continue;
                        }
                        if (key.startsWith("*.")) {
                            // "*.example.com" is stored as "example.com"; keys are lower-cased to
                            // match the lower-cased host in verifyConnection.
                            wildcardPinsByDomain.put(key.substring(key.indexOf(".")+1).toLowerCase(Locale.ENGLISH), pinSet);
                        } else {
                            exactPinsByHost.put(key.toLowerCase(Locale.ENGLISH), pinSet);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // A parse error partway through leaves the hosts already read in the maps while
            // pinning stays enabled.
            KonyApplication.getLogger().log(2, TAG, "Error while reading " + fileName + " , " + e.getMessage());
            return;
        }
    }

    /**
     * Set default system implementation of X509TrustManager in trustManagerExtensions.
     * This is required to perform system validations in addition to public key pinning.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initTrustManagerExtensions() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager x509TrustManager = null;
            // The first X509TrustManager from the default system key store is used; if none is
            // found, null is passed to the extensions and the failure is logged below.
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
            // If this step fails, trustManagerExtensions stays null and verifyConnection throws a
            // NullPointerException on API 17 and above.
            this.trustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
        }
        catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "Error while configuring KonyPublicKeyPinningManager. " + e.getMessage());
            return;
        }
    }

    /**
     * Read the network trust configuration from
     * application properties and load the pins if pinning is allowed
     * @throws IOException
     */
    public static void loadConfiguration() throws IOException {
        Properties properties = new Properties();
        InputStream applicationPropertyStream = null;
        try {
            // App type 3 may supply its own application properties.
            if (KonyMain.getAppType() == 3) {
                applicationPropertyStream = com.solvavo.android.AppState.openPropertiesStream();
            }
            if (applicationPropertyStream == null) {
                String applicationProperties = "application.properties";
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    applicationProperties = "tab" + "/" + applicationProperties;
                }
                applicationPropertyStream = KonyApplication.getAppContext().getAssets().open(applicationProperties);
            }
            properties.load(applicationPropertyStream);
            String networkTrustConfig = properties.getProperty("NetworkTrustConfig");
            // Only the exact value "Allow Pinned", apart from surrounding spaces, turns pinning
            // on; once on, this method never turns it back off.
            if (networkTrustConfig != null && networkTrustConfig.trim().equals("Allow Pinned")) {
                pinningEnabled = true;
                loadPinsFromJson();
            }
        } finally {
            // The stream is closed even when loading fails; an IOException from opening the asset
            // still reaches the caller.
            LuaValues.closeStream(applicationPropertyStream);
        }
    }

    /**
     * Check for authorised ssl certificate by matching server's ssl certificate public key hash with
     * list of provided pins {@see loadPinsFromJson}
     *
     * @param connection - server connection
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void verifyConnection(HttpsURLConnection connection) throws Exception {
        if(isPinningEnabled()) {
            String host = connection.getURL().getHost();
            Certificate[] certFromServer = connection.getServerCertificates();
            // Copying into an X509Certificate array throws ArrayStoreException if the server sent
            // any certificate of another type.
            List<X509Certificate> serverCertificates =  Arrays.asList(Arrays.copyOf(certFromServer, certFromServer.length, X509Certificate[].class));
            if (KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Use, checkServerTrusted method of X509TrustManagerExtensions introduced in Jelly Bean.
                String authType = "RSA";
                // System chain validation runs first and throws on an untrusted chain; on success
                // the pins are then checked against the validated chain it returns, not the raw
                // list sent by the server.
                List<X509Certificate> trustedServerCertificates = this.trustManagerExtensions.checkServerTrusted(serverCertificates.toArray(new X509Certificate[serverCertificates.size()]), authType, host);
                serverCertificates = trustedServerCertificates;
            }
            // Pins are added and thus used in lower case.
            host = host.toLowerCase(Locale.ENGLISH);
            // Check whether there is exact match of host. If host is found in exact match hash map, then it will take precedence.
            // Hence no need to check against wild card host as exact and wild card both can't contain same host.
            // pinMatch contains information whether host has wild card match or exact match.
            // computePublicKeyHashes of server certificates.
            ArrayList<String> certificateHashes = computePublicKeyHashes(serverCertificates);
            boolean pinMatch = false;
            // An exact entry whose pins do not match falls through to the wildcard lookup rather
            // than failing at once.
            Set<String> pins = exactPinsByHost.get(host);
            if (pins != null) {
                pinMatch = containsAnyPin(certificateHashes, pins);
            }
            // If host has two or more labels and no match is found in exact pins, then do following:
            // Check this host in wild card pins.
            int dotCount = host.split("\\.").length;
            // A single-label host such as "localhost" never reaches the wildcard lookup and can
            // pass only through an exact pin.
            if (!pinMatch && dotCount >= 2) {
                // Check this host in resolved map, if it's there no need to check in wildCardPins;
                synchronized (resolvedPinCache) {
                    // A host stays out of this cache when no wildcard domain matched, so a miss is
                    // recomputed on every call; only hosts with at least one wildcard pin are
                    // stored.
                    pins = resolvedPinCache.get(host);
                    if (pins == null) {
                        pins = new HashSet<String>();
                        Set<String> wildCardHosts = wildcardPinsByDomain.keySet();
                        // With exactly two labels the whole host is compared, so "example.com"
                        // matches the "*.example.com" entry; with three or more, only the first
                        // label is dropped, so "a.b.example.com" looks up "b.example.com" and is
                        // not covered by "*.example.com".
                        String hostName = (dotCount == 2) ? host :  host.substring(host.indexOf(".")+1);
                        for (String domain : wildCardHosts) {
                            if (hostName.equals(domain)) {
                                pins.addAll(wildcardPinsByDomain.get(domain));
                                break;
                            }
                        }
                        if (pins.size() == 0) {
                            pinMatch = false;
                        } else {
                            resolvedPinCache.put(host, pins);
                            pinMatch = containsAnyPin(certificateHashes, pins);
                        }
                    } else {
                        pinMatch = containsAnyPin(certificateHashes, pins);
                    }
                }
            }
            // A host with no exact or wildcard entry has pinMatch false, so when pinning is on
            // every unlisted host is rejected.
            if (!pinMatch) {
                throw new SSLPeerUnverifiedException("Pin verification failed\n");
            }
        }
    }

    static boolean isPinningEnabled() {
        return pinningEnabled;
    }
}
