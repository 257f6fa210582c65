/*
 * Turns the remote store-listing result into a single code and posts it to the script callback
 * through the main handler. onReceiveResult runs on the Handler passed in, which
 * openAppInPlayStoreOnRemoteDevice creates on the caller's thread.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class PlayStoreResultReceiver extends ResultReceiver{
    private WearableClient owner;
    private Function callback;

   PlayStoreResultReceiver(WearableClient owner, final Handler handler, Function callback) {
        super(handler);
        this.owner = owner;
        this.callback = callback;
    }

    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        KonyApplication.getLogSink().log(0, WearableClient.TAG, "openAppListingInPlayStoreOnRemoteDevice: onReceiveResult() is called ");
        // 0 is success; other remote results map to error codes 14 and 15.
        int result = 0;
        if ( resultCode != 0 ) {
            // resultCode 1 gives 14, and 2 or any other non-zero code gives 15.
            result = resultCode == 1 ? 14 : 15;
        }

        // With a null callback the result is dropped.
        if ( this.callback != null ) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = this.callback;
            Bundle msgBundle = new Bundle(3);
            msgBundle.putSerializable("key0", result);
            msgBundle.putSerializable("hideProgress", Boolean.valueOf(true));
            msgBundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(msgBundle);
            KonyMain.getMainHandler().sendMessage(message);
        }

    }
}
