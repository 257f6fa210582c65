/*
 * Stands in for WearableListenerService of Google Play services' wearable library
 * (com.google.android.gms:play-services-wearable), which Play services binds to deliver data layer
 * events. The in-memory data layer (the Wearable stand-in) makes the app's listener service itself
 * and hands it the events.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent event) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    final void attach(Context context) {
        attachBaseContext(context);
    }
}
