/*
 * Runs each HTTP request on its own background HandlerThread by posting phase messages to a
 * KNYHttpServiceHandler. For background requests the handler waits in a static map under a random
 * key, and an Intent carrying only that key starts this Service. onStartCommand then fetches the
 * handler, gives it this Service and queues the remaining phases. Other requests get the caller's
 * Context and all phases at once. stopService counts completions and stops the Service after the
 * last started request.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * KNYHttpService is a Service that runs HTTP(S) requests to a server. Each request is processed
 * by a KNYHttpServiceHandler on its own HandlerThread; the service stops itself once all
 * started requests have completed.
 */
public class KNYHttpService extends Service {

    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";

    // A key to pass params to KNYHttpService
    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";
    /**
     * Entries are put on worker threads, read in onStartCommand and removed in stopService, so the
     * map must be concurrent.
     */
    private static ConcurrentHashMap<String, KNYHttpServiceHandler> serviceHandlers = new ConcurrentHashMap<>(32);

    /**
     * These counters are guarded by synchronized(this), and the Service stops when the completed
     * count equals the started count.
     */
    private int totalNoOfRequests;
    private int totalNoOfRequestsCompleted;
    private int mostRecentStartId;

    public static void startHttpConnection(final Context context, final KNYHttpServiceParameters serviceParams) {
        // onLooperPrepared runs on the new thread once its Looper exists, so getLooper() in the
        // private overload does not block.
        HandlerThread workerThread = new HandlerThread("KNYHttpService", android.os.Process.THREAD_PRIORITY_BACKGROUND) {
            protected void onLooperPrepared() {
                startHttpConnection(context, serviceParams, this);
            }
        };
        workerThread.start();
    }

    private static void startHttpConnection(Context context, KNYHttpServiceParameters serviceParameters, HandlerThread workerThread) {
        String key = KNYNetworkHelper.generateRandomUUID();
        KNYHttpServiceHandler serviceHandler = new KNYHttpServiceHandler(workerThread.getLooper(), serviceParameters);

        KNYHttpServicePhase.BeginPrepare.sendMessageTo(serviceHandler);

        if (serviceParameters.isRunInBackground()) {
            // Add the handler to the lists so it can be fetched in onStartCommand
            serviceHandlers.put(key, serviceHandler);
            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + key + " for " + serviceParameters.getRequest().getUrl());

            Intent intent = new Intent(context, KNYHttpService.class);
            intent.setAction(ACTION_HTTP_CONNECTION);
            intent.putExtra(SERVICE_HANDLER_KEY, key);
            context.startService(intent);
        }
        else {
            serviceHandler.setContext(context);
            KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
            handleHttpConnection(serviceHandler);
        }
    }

    private static void handleHttpConnection(KNYHttpServiceHandler serviceHandler) {
        KNYHttpServicePhase.BeginRequest.sendMessageTo(serviceHandler);
        KNYHttpServicePhase.ProcessRequest.sendMessageTo(serviceHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With no intent or no extras there is no key to look up, so this start is stopped at
        // once.
        if (intent != null && intent.getExtras() != null) {

            final String action = intent.getAction();

            if (ACTION_HTTP_CONNECTION.equals(action)) {
                synchronized(this) {
                    this.totalNoOfRequests++;
                    this.mostRecentStartId = startId;
                }
                String key = intent.getStringExtra(SERVICE_HANDLER_KEY);
                KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key : " + key + " and startId : " + startId);
                KNYHttpServiceHandler serviceHandler = serviceHandlers.get(key);
                if (serviceHandler != null) {
                    // This must come before the queued phases, because the handler needs this
                    // Service and startId to call stopService when it is done.
                    serviceHandler.setService(this, startId, key);
                    KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
                    handleHttpConnection(serviceHandler);
                } else {
                    KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the serviceHandler for key : " + key + " is null.");
                    // stopSelf(startId) is ignored if a later start was delivered, so other
                    // requests keep running.
                    stopSelf(startId);
                }
            }
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the Intent or the Bundle is null.");
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
    }

    /**
     * Called from the handler's worker thread after ProcessRequest, and quitting the Looper ends
     * that HandlerThread. Example: starts 1, 2 and 3 give a total of 3, and the third completion
     * calls stopSelf(3). A fourth start before then raises the total to 4 and keeps the Service
     * alive.
     */
    public void stopService(int startId, String key) {
        KNYHttpServiceHandler serviceHandler = serviceHandlers.get(key);
        serviceHandler.getLooper().quit();
        serviceHandlers.remove(key);
        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key : " + key + " and startId : " + startId);

        // Stop the service only once every started request has completed
        synchronized(this) {
            this.totalNoOfRequestsCompleted++;
            if (this.totalNoOfRequestsCompleted == this.totalNoOfRequests) {
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId " + this.mostRecentStartId);
                stopSelf(this.mostRecentStartId);
            }
        }
    }
}
