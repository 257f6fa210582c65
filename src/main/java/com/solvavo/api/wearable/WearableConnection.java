/*
 * Base for every per-request wearable connection. The constructor builds a GoogleApiClient that
 * reports back to this object, connect starts it, and subclasses do their work in onConnected.
 * Suspension and failure become integer result codes sent to the single callback, after which the
 * client is disconnected. A user-resolvable failure instead shows one resolution dialog and waits
 * for onDialogResult to retry the connect.
 */
package com.solvavo.api.wearable;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;

public class WearableConnection extends KonyActivityLifeCycleListener
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WearableClient.DialogResultListener {
    private static String TAG = "KonyWearableConnection.";
    /**
     * Set once the resolution dialog has been shown, so a later failure on the same connection
     * reports the error instead of showing the dialog again.
     */
    private boolean dialogShown = false;
    protected GoogleApiClient apiClient;
    /**
     * May be null, in which case sendResult posts nothing.
     */
    private Function callback;

    public WearableConnection(Function callback) {
        this.callback = callback;
        // Registers this object for both connection and failure callbacks, so every subclass gets
        // them without extra wiring.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(KonyApplication.getAppContext());
        builder.addApi(Wearable.API).addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        this.apiClient = builder.build();
    }

    public final void connect() {
        if ( apiClient != null ) {
            apiClient.connect();
        }
    }

    /**
     * Does nothing by default. DataItemSender, MessageSender and CapabilityWatcher override it to
     * do their work.
     */
    public void onConnected(@Nullable Bundle bundle) {
    }

    public void onConnectionSuspended(int cause) {
        KonyApplication.getLogSink().log(0, TAG, "onConnectionSuspended() is called ");
        // A lost network gives 12, a disconnected service gives 13 and any other cause gives -1.
        // The code is sent before the client is disconnected.
        int errCode = -1;
        if ( cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST ) {
            errCode = 12;
        } else if ( cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED ) {
            errCode = 13;
        }

        this.sendResult(errCode);
        this.disconnect();
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        KonyApplication.getLogSink().log(0, TAG, "onConnectionFailed is called");
        int errorCode = connectionResult.getErrorCode();
        int konyError = toKonyErrorConstant(errorCode);
        // The dialog path runs only with an activity context and when activityState equals 1.
        // Otherwise the error is reported at once.
        KonyMain context = KonyMain.getActivityContext();
        // Offer the resolution dialog once, if the user can fix the error.
        if ( context != null && KonyMain.activityState == 1) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            boolean resolutionAvailable = googleApiAvailability.isUserResolvableError(errorCode);
            if ( resolutionAvailable && !this.dialogShown ) {
                // Registers as an activity lifecycle listener before showing the dialog.
                // onDialogResult removes that registration.
                context.addActivityLifeCycleListener(this);
                ErrorDialogCancelListener dialogconfirmlistener = new ErrorDialogCancelListener(this, context, konyError);
                Dialog errorDialog = googleApiAvailability.getErrorDialog(context, errorCode, 999, dialogconfirmlistener);
                errorDialog.show();
                this.dialogShown = true;
                // Returns without reporting or disconnecting, leaving the outcome to the dialog.
                return;
            }
        }

        KonyApplication.getLogSink().log(2, TAG, "Connection to Google API client has failed");
        this.sendResult(konyError);
        this.disconnect();
    }

    /**
     * Posts the code to the main handler, with the callback as the message obj and the code under
     * key0.
     */
    public void sendResult( int resultCode) {
        if ( this.callback != null ) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = this.callback;
            Bundle msgBundle = new Bundle(3);
            msgBundle.putSerializable("key0", resultCode);
            msgBundle.putSerializable("hideProgress", Boolean.valueOf(true));
            msgBundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(msgBundle);
            KonyMain.getMainHandler().sendMessage(message);
        }

    }

    /**
     * Removes the lifecycle listener first, then reconnects on -1 or RESULT_CANCELED. Any other
     * status leaves the client unconnected with no code reported.
     */
    public final void onDialogResult(int statusCode) {
        KonyMain.getActivityContext().removeActivityLifeCycleListener(this);
        if ( statusCode == -1 ) {
            if ( apiClient != null ) {
                apiClient.connect();
            }
        } else if ( statusCode == Activity.RESULT_CANCELED && this.apiClient != null ) {
            this.apiClient.connect();
        }

    }

    /**
     * Only disconnects the client. Subclasses extend it to drop themselves from the owner's
     * collection.
     */
    public void disconnect() {
        if ( apiClient != null ) {
            apiClient.disconnect();
        }

    }

    /**
     * Maps a Google API status or connection error code to the script-side constant. For example,
     * 4000 becomes 9, 16 becomes 1, and any code not listed becomes -1. Each call logs the
     * mapping.
     */
    public static int toKonyErrorConstant( int statusCode) {
        int res = -1;
        switch(statusCode) {
            case 1:
                res = 4;
                break;
            case 2:
                res = 6;
                break;
            case 3:
                res = 2;
                break;
            case 7:
                res = 8;
                break;
            case 8:
                res = 7;
                break;
            case 9:
                res = 3;
                break;
            case 16:
                res = 1;
                break;
            case 18:
                res = 5;
                break;
            case 4000:
                res = 9;
                break;
            case 4003:
                res = 11;
                break;
            case 4004:
                res = 10;
                break;
            default:
                res = -1;
                break;
        }
        KonyApplication.getLogSink().log(0, TAG, "getKonyErrorConstant is called statusCode = " + statusCode + " return res = " + res);
        return res;
    }
}
