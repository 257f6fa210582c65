/*
 * Receives the compile result of a script loaded through the JS VM and logs its status message,
 * code and exception. A non-null exception is passed with its status code to the startup
 * initializer's failure handler.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.StartupInitializer;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

// Invoked once the script file is compiled; logs the result and reports failures
final class ScriptCompileCallback implements KonyJavaScriptVM.FileCompileListener {

	ScriptCompileCallback() {
	};

	@Override
	public void onFileCompiled(String statusMessage, int statusCode, KonyJSException expObj) {

		KonyApplication.getLogger().log(0, "JSGlobalLib"
						, "onFileCompiled(importScripts) : statusMsg=["
								+ statusMessage + "]" + " statusCode=[" + statusCode + "]"
								+ " expObj=[" + expObj + "]");

		// When expObj is null, only the log entry is written.
		if (expObj != null) {
			StartupInitializer.getInstance().onFailure(statusCode, expObj);
		}
	}
}
