/*
 * Handles the boot broadcast by logging it, setting a static boot flag and recreating geofences.
 */
package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvavo.api.location.GeofenceManager;

public class KonyBootCompletedReceiver extends BroadcastReceiver {

    public static boolean isBootCompleted =  false;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().matches("android.intent.action.BOOT_COMPLETED")) {
            KonyApplication.getLogger().log(4,"KonyBootCompletedReceiver", "Boot Completed");
            isBootCompleted = true;
            try{
                // A NoClassDefFoundError from the geofence classes is swallowed, so boot handling
                // still ends with the flag set.
                GeofenceManager.getInstance().recreateFences();
            }catch(NoClassDefFoundError e){
                // location support is not packaged with the app
            }
        }
    }
}
