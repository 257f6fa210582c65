/*
 * Tears down and rebuilds the JavaScript context. It stops any debug agent, disposes the context
 * with the registered libraries, and drops pending handler messages 1 and 7. It then reinitializes
 * AppState, starts a fresh context and clears the resetting flag.
 */
package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class RestartJsVmTask implements Runnable {

	RestartJsVmTask(AppResetTask appResetTask) {
	}

	@Override
	public final void run() {
		 if (AppState.debugAgent != null) {
			//Called stop method to cleanup the Debugger
			AppState.debugAgent.stop();
			AppState.debugAgent = null;
		 }
		 KonyJSVM.disposeContext(LibraryRegistry.getLibraries());
		 KonyMain.getHandler().removeMessages(1);
		 KonyMain.getHandler().removeMessages(7);
		 System.gc();
		 
		 AppState.reinitialize();
		 boolean debug = AppState.isDebugEnabled();
		 if (debug && KonyMain.getAppType() == 3) {
			 // This is created after AppState.reinitialize, so the agent binds to the new script
			 // context; it is created only when debugging is on and the app type is 3.
			 AppState.debugAgent = new JSDebugAgent(AppState.getScriptContext());
		 }
		 ((KonyJavaScriptVM)KonyMain.getJavaScriptVM()).initContext(AppState.getScriptContext(), AppState.debugAgent);
		 AppState.setResetting(false);
		 if (KonyMain.getAppType() == 0) {
			AppState.loadedFlag = false;
			AppState.initializedFlag = false;
			AppState.launchedFlag = false;
	 	 } 
	}
}
