package com.solvavo.api.sms;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.solvavo.android.KonyApplication;

/**
 * Use this listener if internal error occurs and you need to handle it
 */
final class FailureListener implements OnFailureListener {

    private SMSManager manager;

    private SMSManager.SMSRequest request;

    FailureListener(SMSManager sms, SMSManager.SMSRequest request) {

        this.manager = sms;
        this.request = request;
    }

    /**
     * A failed registration reports status 2 and never adds the request to any listener list, so
     * it gets no later SMS callback.
     */
    @Override
    public final void onFailure(@NonNull Exception e) {
        KonyApplication.getLogger().log(0, "SMSManager", "SMS listener registration failed...");
        // Trigger the configured Callback
        request.statusCode = 2;
        manager.invokeSMSCallback(request);
    }
}
