/*
 * Posted to the VM thread when a Java object holding a JavaScript object handle is finalized,
 * so the handle is released on the thread that owns the engine.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

public final class ReleaseJSObjectTask implements Runnable {
    final long handle;

    public ReleaseJSObjectTask(long handle) {
        this.handle = handle;
    }

    @Override
    public void run() {
        KonyJSVM.disposePersistent(this.handle);
    }
}
