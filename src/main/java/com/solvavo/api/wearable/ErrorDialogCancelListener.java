package com.solvavo.api.wearable;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

/**
 * Cancel listener of the Play services error dialog a WearableConnection shows: when the user
 * dismisses the dialog, the connection stops listening to the activity, reports its error code
 * and disconnects.
 */
public class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
    private final WearableConnection connection;
    private final KonyMain context;
    private final int errorCode;

    public ErrorDialogCancelListener(WearableConnection connection, KonyMain context, int errorCode) {
        this.connection = connection;
        this.context = context;
        this.errorCode = errorCode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.context.removeActivityLifeCycleListener(this.connection);
        this.connection.sendResult(this.errorCode);
        this.connection.disconnect();
    }
}
