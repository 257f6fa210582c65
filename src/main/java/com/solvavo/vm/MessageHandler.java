/*
 * Wraps an Android Handler that may be absent and forwards posts and message sends to it. It also
 * reports the thread of the handler's looper. Every method checks for a null handler first:
 * isActive reports that state, the sends and posts return false, and getThread returns null.
 * setHandler can attach or swap the handler at any time, so callers should check isActive or the
 * boolean results rather than assume delivery.
 */
package com.solvavo.vm;

import android.os.Handler;
import android.os.Message;

public final class MessageHandler
{
    Handler handler;
    
    public final void setHandler(final Handler messageHandler) {
        this.handler = messageHandler;
    }
    
    public final boolean isActive() {
        return this.handler != null;
    }
    
    public final Thread getThread() {
        if (this.handler != null) {
            return this.handler.getLooper().getThread();
        }
        return null;
    }
    
    public final boolean post(final Runnable runnable) {
        if (this.handler != null) {
            return this.handler.post(runnable);
        }
        return false;
    }
    
    public final boolean sendMessageAtFrontOfQueue(final Message message) {
        if (this.handler != null) {
            return this.handler.sendMessageAtFrontOfQueue(message);
        }
        return false;
    }
    
    public final boolean sendMessage(final Message message) {
        if (this.handler != null) {
            return this.handler.sendMessage(message);
        }
        return false;
    }
    
    public final boolean postAtFrontOfQueue(final Runnable runnable) {
        if (this.handler != null) {
            return this.handler.postAtFrontOfQueue(runnable);
        }
        return false;
    }
    
    public MessageHandler(final Handler messageHandler) {
        this.handler = null;
        this.handler = messageHandler;
    }
}
