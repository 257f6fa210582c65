/*
 * Completes one data-item put. It reports 0 on success, or the mapped error constant otherwise, to
 * the sender's callback, then disconnects the sender.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.solvavo.android.KonyApplication;

final class DataItemResultCallback implements ResultCallback {
    private WearableClient.DataItemSender sender;

    DataItemResultCallback( WearableClient.DataItemSender sender) {
        this.sender = sender;
    }

    public final void onResult(Result rawResult) {
        DataApi.DataItemResult result = (DataApi.DataItemResult) rawResult;
        // Non-success statuses go through toKonyErrorConstant, so unmapped codes arrive as -1.
        if (result.getStatus().isSuccess() ) {
            sender.sendResult( 0);
        } else {
            KonyApplication.getLogSink().log(2, WearableClient.TAG, "KonyDataItem : failed to putDataItem, status code: " + result.getStatus().getStatusCode());
            sender.sendResult(WearableConnection.toKonyErrorConstant(result.getStatus().getStatusCode()));
        }

        // Runs on both paths, closing the client and removing the sender from dataItemSenders.
        sender.disconnect();
    }
}
