/*
 * Tells whether the device has a connected network of the asked kind: 1 Wi-Fi, 2 mobile, 3 either
 * (the value the network callers pass).
 */
package com.solvavo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyApplication;

public final class NetworkState {
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    /**
     * Any value other than WIFI or MOBILE, not only ANY, is treated as either kind.
     */
    public static final int ANY = 3;

    private NetworkState() {
    }

    public static boolean isNetworkAvailable(int type) {
        Context context = KonyApplication.getAppContext();
        // Without an application context the answer is no network, not an exception.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // An active network that is not connected counts as unavailable, whatever type was asked.
        if (info == null || !info.isConnected()) {
            return false;
        }
        switch (type) {
            case WIFI:
                return info.getType() == ConnectivityManager.TYPE_WIFI;
            case MOBILE:
                return info.getType() == ConnectivityManager.TYPE_MOBILE;
            default:
                return true;
        }
    }
}
