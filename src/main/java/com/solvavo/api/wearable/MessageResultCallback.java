/*
 * Handles one send result. Success gives 0, and a failure is logged with its raw status and mapped
 * through toKonyErrorConstant. The sender is then disconnected and removed from messageSenders.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.solvavo.android.KonyApplication;

final class MessageResultCallback implements ResultCallback {
    private WearableClient.MessageSender sender;

    MessageResultCallback( WearableClient.MessageSender sender) {
        this.sender = sender;
    }

    public final void onResult(Result rawResult) {
        MessageApi.SendMessageResult messageResult = (MessageApi.SendMessageResult) rawResult;
        if ( messageResult.getStatus().isSuccess() ) {
            sender.sendResult( 0);
        } else {
            KonyApplication.getLogSink().log(2, WearableClient.TAG, "ERROR: failed to sendMessage, status code: " + messageResult.getStatus().getStatusCode());
            sender.sendResult(WearableConnection.toKonyErrorConstant(messageResult.getStatus().getStatusCode()));
        }

        // Runs whether or not the send succeeded.
        sender.disconnect();
    }

}
