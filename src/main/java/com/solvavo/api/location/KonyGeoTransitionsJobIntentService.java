/*
 * Handles geofence transition intents on a background work queue. enqueue places each intent under
 * one job id per process, and onHandleWork turns it into a GeofencingEvent, logging and dropping
 * it on error. Otherwise each triggering geofence goes to the GeofenceManager singleton's callback
 * with the event's location and transition label. With no callback set, the whole event is kept in
 * pendingEvents, unless KonyMain.appState is 1.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;

import java.util.Iterator;

public class KonyGeoTransitionsJobIntentService extends JobIntentService {
    private static int jobId = -1;

    public static void enqueue(Context context, Intent intent) {
        if(jobId == -1) {
            String intentServiceName = context.getApplicationContext().getPackageName() + "KonyGeoTxIntentService";
            // Hashing the package name plus a fixed suffix yields the same id on every call, so
            // all work for this class shares one job id.
            jobId = intentServiceName.hashCode();
        }
        enqueueWork(context, KonyGeoTransitionsJobIntentService.class, jobId, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = "geofencingEvent_Error";
            Log.e("KonyGeoTxIntentService", errorMessage);
            return;
        }

        if(GeofenceManager.getInstance().callback != null) {
            Iterator iterator = geofencingEvent.getTriggeringGeofences().iterator();
            while (iterator.hasNext()) {
                Geofence geofenceTx = (Geofence) iterator.next();
                // Every geofence in one event is reported with the same triggering location and
                // transition.
                GeofenceManager.getInstance().sendCallback(geofenceTx.getRequestId(), geofencingEvent.getTriggeringLocation().getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude(), transitionName(geofencingEvent.getGeofenceTransition()), null, null);
            }
        }
        else if (KonyMain.appState != 1) {
            // no callback registered yet: keep the event until one is
            GeofenceManager.getInstance().eventsPending = true;
            synchronized (GeofenceManager.getInstance().pendingEvents) {
                GeofenceManager.getInstance().pendingEvents.add(geofencingEvent);
            }
        }

    }

    public static String transitionName(int geoTransitionName) {
        switch (geoTransitionName) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "EXIT";
            default:
                // Any other transition code, such as dwell, yields null, and that null is passed
                // on to the callback.
                return null;
        }
    }
}
