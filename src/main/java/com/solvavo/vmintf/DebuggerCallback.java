/*
 * Callback for debugger status codes, disconnect requests and cancellation.
 */
package com.solvavo.vmintf;

public interface DebuggerCallback {
	
	void onDebugStatus(int status);

	void disconnectDebugger();
	
	void onCancel();
}
