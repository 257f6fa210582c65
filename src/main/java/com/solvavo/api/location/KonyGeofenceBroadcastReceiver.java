package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives geofence transitions from the pending intent and hands them to the job service. */
public class KonyGeofenceBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    KonyGeoTransitionsJobIntentService.enqueue(context, intent);
  }
}
