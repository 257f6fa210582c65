/*
 * Stand-in for com.google.android.wearable.intent.RemoteIntent of the Wearable Support Library
 * (com.google.android.support:wearable), which opens an intent on a paired device. No paired
 * device exists here: the member WearableClient calls answers RESULT_FAILED at once.
 */
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_FAILED, null);
        }
    }
}
