/*
 * Carries an activity result captured at construction so it can be delivered later; run passes the
 * request code, result code and intent unchanged to the shared Cordova interface.
 */
package com.solvavo.android;

import android.content.Intent;

import com.solvavo.api.ui.KonyCordovaWeb;

import org.apache.cordova.CordovaInterfaceImpl;

final class ActivityResultRunnable implements Runnable
{
    private Intent data;
    private int requestCode;
    private int resultCode;
    
    ActivityResultRunnable(final KonyMain konyMain, final int requestCode, final int resultCode, final Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
    
    /**
     * Throws ClassCastException if the static interface is not a CordovaInterfaceImpl.
     */
    @Override
    public final void run() {
        ((CordovaInterfaceImpl)KonyCordovaWeb.cordovaInterface).onActivityResult(this.requestCode, this.resultCode, this.data);
    }
}
