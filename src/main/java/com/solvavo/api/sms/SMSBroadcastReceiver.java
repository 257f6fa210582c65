/*
 * Receives the SMS Retriever broadcast and routes its outcome to a waiting SMSManager request. A
 * successful broadcast carrying a consent intent hands the oldest consent request to the consent
 * dialog. One without that intent delivers the message text to the oldest retriever request. Error
 * statuses are mapped to SMSManager status codes and sent to a request chosen by listener type.
 */
package com.solvavo.api.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solvavo.api.sms.SMSManager.SMSRequest;
import com.solvavo.android.KonyApplication;

/**
 * SMSBroadcastReceiver is needed for receiving SMS broadcast
 * to work it should be added to manifest
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            // Broadcasts without extras or without a status carry nothing to route, so they are
            // ignored.
            if (extras == null) {
                return;
            }
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            if (status == null) {
                return;
            }

            final Intent consentIntent = (Intent) extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
            int statusCode = status.getStatusCode();
            KonyApplication.getLogger().log(0, "SMSBroadcastReceiver", "SMS Receiver onReceive() called with StatusCode = " + statusCode + " User Consent Intent present : " + (consentIntent != null));
            SMSRequest request = null;

            //Handle receiving of valid SMS message
            // Error cases pass the callback status code and the listener type (23 retriever, 24 oldest, 25 newest listener)
            switch (statusCode) {
                // If a consent intent arrives with no consent listener waiting, or no intent
                // arrives with no retriever listener waiting, neither branch runs and the
                // broadcast is dropped.
                case CommonStatusCodes.SUCCESS:

                    //User Consent Listener
                    if (consentIntent != null && !SMSManager.consentListeners.isEmpty()) {
                        synchronized (SMSManager.consentListeners) {
                            // The list is checked again under the lock because another thread may
                            // have emptied it after the unlocked check above.
                            request = (SMSManager.consentListeners.isEmpty())? null: SMSManager.consentListeners.remove(0);
                        }
                        if (request == null) {
                            break;
                        }
                         synchronized (SMSManager.allListeners) {
                             // The request also leaves allListeners, so a later timeout or error
                             // broadcast cannot select it again.
                             SMSManager.allListeners.remove(request);
                         }
                         request.intent = consentIntent;
                        SMSManager.getInstance().showUserConsentDialog(request);
                    } //SMS Retriever
                    else if (consentIntent == null && !SMSManager.retrieverListeners.isEmpty()){
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // request is still null here, so the oldest retriever request is removed
                        // and receives status 0, which makes invokeSMSCallback extract the OTP
                        // from message.
                        SMSManager.getInstance().invokeSMSCallbackByType(message, statusCode, 23, request);
                    }
                    break;

                case CommonStatusCodes.DEVELOPER_ERROR:
                    SMSManager.getInstance().invokeSMSCallbackByType(null, 4, 23, null);
                    break;

                case CommonStatusCodes.TIMEOUT:
                    // A timeout goes to the oldest request of either type, with status 3
                    // (SMS_TIMEOUT).
                    SMSManager.getInstance().invokeSMSCallbackByType(null, 3, 24, null);
                    break;


                case CommonStatusCodes.ERROR:
                    SMSManager.getInstance().invokeSMSCallbackByType(null, 5, 23, null);
                    break;

                // Any other status reports code 8, shown as UNKNOWN_ERROR, to the most recently
                // registered request of either type.
                default:
                    // Listener error, etc.
                    SMSManager.getInstance().invokeSMSCallbackByType(null, 8, 25, null);
                    break;
            }
        }
    }
}
