/*
 * Exposes kony.io.unzip to scripts. Method index 0 checks for two string arguments and an existing
 * source file and destination folder, then passes them to AppState.unzip, logging entry and exit.
 * Bad input raises a LuaError with code 100 or 101. Any other index only logs and returns null.
 */
package com.solvavo.api;

import com.solvavo.android.AppState;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class IoUnzipLibrary implements Library {
	@Override
	public final String[] getMethods() {
		return new String[]{"unzip"};
	}

	@Override
	public final Object[] execute(int i, Object[] args) {
		KonyApplication.getLogger().log(1, "JSIoLib", " ENTRY  kony.io.unzip");
		if (i == 0) {
			if (args.length < 2) {
				throw new LuaError(100, "Error", "Invalid number of arguments for kony.io.unzip()");
			}
			// A non-string first or second argument becomes null here, which the next check turns
			// into error 101.
			String sourcePath = (args.length > 0 && (args[0] instanceof String)) ? (String) args[0] : null;
			String destinationPath = (args.length > 1 && (args[1] instanceof String)) ? (String) args[1] : null;
			if (sourcePath == null || destinationPath == null) {
				throw new LuaError(101, "Error", "Invalid type of arguments for kony.io.unzip()");
			}
			File file = new File(sourcePath);
			if (!file.exists()) {
				throw new LuaError(100, "Error", "Source file missing for kony.io.unzip()");
			}
			File destinationDir = new File(destinationPath);
			if (!destinationDir.exists()) {
				throw new LuaError(100, "Error", "Destination folder missing for kony.io.unzip()");
			}
			AppState.unzip(file, destinationPath);
		}
		KonyApplication.getLogger().log(1, "JSIoLib", " EXIT  kony.io.unzip");
		// Returns null in every case, so the script receives no result value.
		return null;
	}

	@Override
	public final String getNameSpace() {
		return "kony.io";
	}
}
