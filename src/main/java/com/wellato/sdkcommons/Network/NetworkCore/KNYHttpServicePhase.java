/*
 * Orders the request phases, and sendMessageTo posts a phase to a Handler as a message whose what
 * is its ordinal.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.os.Handler;
import android.os.Message;

public enum KNYHttpServicePhase {
    BeginPrepare,
    EndPrepare,
    BeginRequest,
    ProcessRequest,
    EndRequest;

    void sendMessageTo(Handler handler) {
        Message message = handler.obtainMessage(this.ordinal());
        handler.sendMessage(message);
    }
}
