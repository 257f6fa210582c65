/*
 * Runs each HTTP request on its own background HandlerThread, driving a KNYHttpServiceHandler
 * through the phases BeginPrepare, EndPrepare, BeginRequest and ProcessRequest. Background
 * requests are parked in the static serviceHandlers map under a random key and enqueued to this
 * JobIntentService. onHandleWork then finds the handler, attaches the service and sends the
 * remaining phases. Foreground requests skip the service and send every phase straight from the
 * handler thread. stopService ends a request's thread, and stops the service once the completed
 * count catches up with the handled count.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;

import java.util.concurrent.ConcurrentHashMap;

public class KNYHttpJobIntentService extends JobIntentService {

    private static final String ACTION_HTTP_CONNECTION = "com.wellato.sdkcommons.Network.action.http.conn";
    private static final String SERVICE_HANDLER_KEY = "com.wellato.sdkcommons.Network.extra.param.key";

    /**
     * Static, so a handler created in the static start method can be found by the service
     * instance. Entries are removed only in stopService.
     */
    private static ConcurrentHashMap<String, KNYHttpServiceHandler> serviceHandlers= new ConcurrentHashMap<>(32);

    private static final String INTENT_ID_KEY = "INTENT_ID";

    /*
    * JOB_ID identifies the job for enqueueWork; the same id is used for every request.
     */
    private static final Long JOB_ID = (System.nanoTime())/1000L;
    /**
     * Both counters are read and written only inside synchronized(this) blocks, because
     * onHandleWork and stopService may run on different threads.
     */
    private int totalNoOfRequests;
    private int totalNoOfRequestsCompleted;
    /**
     * Holds the handler-thread id carried by the last handled intent, and is the value later
     * passed to stopSelf.
     */
    private int mostRecentStartId;

    /**
     * Starts this service to perform action HttpRequest with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @param context the caller's context
     */

    @SuppressLint("WrongConstant")
    public static void startHttpConnection(final Context context, final KNYHttpServiceParameters serviceParams ) {
        // A fresh thread per request. onLooperPrepared runs on that thread once its Looper exists,
        // so the handler built in the next method is bound to it.
        Thread thread = new HandlerThread("KNYHttpJobIntentService", Process.THREAD_PRIORITY_BACKGROUND){
            @Override
            protected void onLooperPrepared() {
                startHttpConnection(context, serviceParams, this);
            }
        };
        thread.start();
    }

    private static void startHttpConnection(final Context context, final KNYHttpServiceParameters serviceParams, final HandlerThread thread) {
        // The key links the enqueued intent to its handler, since the handler object itself is not
        // put into the intent.
        String key = KNYNetworkHelper.generateRandomUUID();
        KNYHttpServiceHandler serviceHandler = new KNYHttpServiceHandler(thread.getLooper(), serviceParams);
        // BeginPrepare is sent first on both paths, before the choice between service and direct
        // execution.
        KNYHttpServicePhase.BeginPrepare.sendMessageTo(serviceHandler);
        if(serviceParams.isRunInBackground()){
            serviceHandlers.put(key, serviceHandler);
            KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " +key + " for " +serviceParams.getRequest().getUrl());
            Intent intent = new Intent(context,KNYHttpJobIntentService.class);
            intent.setAction(ACTION_HTTP_CONNECTION);
            intent.putExtra(SERVICE_HANDLER_KEY, key);
            // HandlerThread.getThreadId returns an int, read back with getInt in onHandleWork and
            // used as the start id.
            intent.putExtra(INTENT_ID_KEY, thread.getThreadId());
            // Every request is enqueued under the same job id. intValue keeps only the low 32 bits
            // of the Long.
            enqueueWork(context, KNYHttpJobIntentService.class, JOB_ID.intValue(), intent);
        } else{
            // Run directly on the handler thread without the service
            serviceHandler.setContext(context);
            KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
            handleHttpConnection(serviceHandler);
        }

    }
    /**
     * Handle action HttpConnection on the handler of the given service handler.
     */
    private static void handleHttpConnection(KNYHttpServiceHandler serviceHandler) {
        // BeginRequest is always sent before ProcessRequest, for both the direct and the service
        // path.
        KNYHttpServicePhase.BeginRequest.sendMessageTo(serviceHandler);
        KNYHttpServicePhase.ProcessRequest.sendMessageTo(serviceHandler);
    }

    @Override
    public void onDestroy() {
        KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
        super.onDestroy();
    }

    /**
     * Quitting the looper ends that request's HandlerThread. stopSelf is called only when
     * completed equals handled; for example, with 3 handled requests it fires after the third
     * call.
     */
    public void stopService(int startId, String key) {
        KNYHttpServiceHandler serviceHandler = serviceHandlers.get(key);
        serviceHandler.getLooper().quit();
        serviceHandlers.remove(key);
        KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key : "+key + " and startId : " + startId);
        synchronized (this){
            totalNoOfRequestsCompleted = totalNoOfRequestsCompleted + 1 ;
            if(totalNoOfRequestsCompleted ==  totalNoOfRequests){
                KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId "+mostRecentStartId);
                stopSelf(mostRecentStartId);
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Returns before any counting, so an intent without extras does not affect the totals.
        if(intent.getExtras() == null){
            KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the Bundle is null.");
            return;
        }
        if (ACTION_HTTP_CONNECTION.equals(intent.getAction())) {
            int intentId;
            synchronized (this){
                totalNoOfRequests = totalNoOfRequests + 1 ;
                intentId = intent.getExtras().getInt(INTENT_ID_KEY);
                mostRecentStartId = intentId;

            }
            String key = intent.getStringExtra(SERVICE_HANDLER_KEY);
            KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key : "+key + " and startId : " + intentId);
            KNYHttpServiceHandler serviceHandler = serviceHandlers.get(key);
            // A missing entry means no handler is registered under that key, so only a warning is
            // logged.
            if(serviceHandler != null){
                serviceHandler.setJobIntentService(this, intentId, key);
                KNYHttpServicePhase.EndPrepare.sendMessageTo(serviceHandler);
                handleHttpConnection(serviceHandler);
            } else{
                KNYLoggerUtility.getSharedInstance().logWarning("Failed to start the service as the serviceHandler for key :"+ key + " is null.");
            }
        }

    }
}
