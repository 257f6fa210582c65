package com.solvavo.android;

import android.os.Handler;
import android.os.Message;

import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.NativeVM;
import com.solvavo.vmintf.VmBridge;

/**
 * The handler of the VM thread (StartupInitializer.LooperThread). Message 0 starts the app;
 * 1 and 7 carry a script Function in obj, its arguments in the Bundle keys key0..keyN, and go to
 * the VM; 6 drops the pending message-1 entries that carry the same object.
 */
final class LooperHandler extends Handler {
    private final StartupInitializer.LooperThread thread;

    LooperHandler(StartupInitializer.LooperThread thread) {
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                startApp();
                break;
            case 1:
            case 7:
                VmBridge vm = KonyMain.getVM();
                if (vm != null) {
                    vm.handleMessage(msg);
                } else {
                    KonyApplication.getLogger().log(2, StartupInitializer.TAG, "no VM to run message " + msg.what);
                }
                break;
            case 6:
                removeMessages(1, msg.obj);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Runs on the VM thread once it is ready; loading the app's code belongs to the VM. A
     * JavaScript app gets a context with the libraries, then its start script runs; a Lua app's
     * chunk runs with the libraries as its globals.
     */
    private void startApp() {
        KonyApplication.getLogger().log(0, StartupInitializer.TAG, "VM thread started: " + thread.getName());
        VmBridge vm = KonyMain.getVM();
        if (vm == null) {
            KonyApplication.getLogger().log(0, StartupInitializer.TAG, "no DevLang VM; no script runs");
        } else if (vm instanceof KonyJavaScriptVM) {
            ((KonyJavaScriptVM) vm).initContext(AppState.getScriptContext(), AppState.debugAgent);
            ((KonyJavaScriptVM) vm).loadStartScript();
        } else if (vm instanceof NativeVM) {
            ((NativeVM) vm).start();
        }
        if (vm != null) {
            KonyMain.postFirstTick();
        }
    }
}
