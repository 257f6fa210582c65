/*
 * Runnable that gives the VM a debug agent: with the reuse flag set it passes the existing agent
 * with port 0, otherwise it creates a new agent on the given port.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyMain;
import com.solvavo.js.debug.JSDebugAgent;

final class DebugAgentStarter implements Runnable {

	private KonyJavaScriptVM vm;
	private int debugPort;
	DebugAgentStarter(KonyJavaScriptVM vm, int debugPort) {
		this.vm = vm;
		this.debugPort = debugPort;
	}
	public final void run() {
		
		if (KonyMain.reuseDebugAgent) {
			vm.setDebugAgent(0, vm.debugAgent);
		} else {
			vm.debugAgent = new JSDebugAgent(debugPort);
			vm.setDebugAgent(debugPort, vm.debugAgent);
		}
		
	}
}
