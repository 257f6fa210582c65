/*
 * Releases one persistent handle through KonyJSVM.disposePersistent when run, then zeroes the
 * stored handle.
 */
package com.solvavo.vm;

import com.solvavo.vmintf.KonyJSVM;

public final class PersistentDisposer implements Runnable {
    private long persistentHandle;
    
    @Override
    public final void run() {
        KonyJSVM.disposePersistent(this.persistentHandle);
        this.persistentHandle = 0L;
    }
    
    public PersistentDisposer(final long handle) {
        this.persistentHandle = 0L;
        this.persistentHandle = handle;
    }
}
