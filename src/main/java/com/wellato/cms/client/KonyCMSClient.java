package com.wellato.cms.client;

import android.content.Context;

import com.wellato.cms.common.KonyCMSException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The metrics client: initialised with the app context and the app configuration ("appkey",
 * "appsecret", "url"), it stores events and sends them in batches (see BatchEventManager).
 */
public class KonyCMSClient {
    private static Context context;
    private static Map<String, Object> networkOptions;

    /**
     * @param networkOptions options for every request (KNYNetworkUtility's), may be null
     */
    public static void initialize(Context appContext, HashMap<String, String> appConfiguration,
            Map<String, Object> networkOptions) throws KonyCMSException {
        KonyCMSClient.context = appContext;
        KonyCMSClient.networkOptions = networkOptions;
        KonyCMSSettings.appConfiguration = appConfiguration;
        SQLiteUtil.initializeDatabase(appContext, null);
    }

    public static Context getContext() {
        return context;
    }

    static Map<String, Object> getNetworkOptions() {
        return networkOptions;
    }

    /** Stores the events (each a map of its fields) until they are sent. */
    public static void reportEvents(Vector<Hashtable> events) throws KonyCMSException {
        BatchEventManager.addEvents(events);
    }

    /** Sends the oldest batch of stored events; they are deleted once the server accepted them. */
    public static void sendEvents(INetworkMetricsCallback callback) throws KonyCMSException {
        BatchEventManager.sendBatch(callback);
    }
}
