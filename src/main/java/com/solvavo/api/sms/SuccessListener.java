package com.solvavo.api.sms;

import com.google.android.gms.tasks.OnSuccessListener;
import com.solvavo.android.KonyApplication;

/**
 * Handles a successful SMS listener registration
 */
final class SuccessListener implements OnSuccessListener {
    private SMSManager manager;
    private SMSManager.SMSRequest request;


    SuccessListener(SMSManager sms, SMSManager.SMSRequest request) {
        this.manager = sms;
        this.request = request;
    }

    /**
     * Registration success is reported as status 1 before the request is queued to receive the
     * SMS.
     */
    @Override
    public final void onSuccess(Object aVoid) {
        // Successfully started retriever, expect broadcast intent

        KonyApplication.getLogger().log(0, "SMSManager", "SMS Listener registration success...");

        // Call the configured Callback
        request.statusCode = 1;
        manager.invokeSMSCallback(request);

        //Add to the list of its listener type and to the list of all listeners
        if (request.listenerType == 22) {
            synchronized (SMSManager.consentListeners) {
                SMSManager.consentListeners.add(request);
            }
        } else {
            synchronized (SMSManager.retrieverListeners) {
                SMSManager.retrieverListeners.add(request);
            }
        }
        synchronized (SMSManager.allListeners) {
            SMSManager.allListeners.add(request);
        }
    }

}
