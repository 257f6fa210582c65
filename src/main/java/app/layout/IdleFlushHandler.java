/*
 * Runs KonyMain.getVM().setFunctionListener(null) once when the thread's message queue next goes idle; returning false then
 * unregisters the handler.
 */
package app.layout;

import android.os.MessageQueue;

import com.solvavo.android.KonyMain;

final class IdleFlushHandler implements MessageQueue.IdleHandler {

    IdleFlushHandler (ScrollableWidget scrollableWidget) {
    }

    @Override
    public final boolean queueIdle() {
        KonyMain.getVM().setFunctionListener((com.solvavo.vm.MessageHandler) null);
        return false;
    }
}
