package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.GlobalLibImpl;
import com.solvavo.api.ui.AlertConstants;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * GlobalLib class acts as a proxy for Global APIs for JS
 */
public final class GlobalLib implements Library {

	private static Library impl;
	
	private static String[] methodNames = {"alert", "importScripts"};

	@Override
	public final Object[] execute(int methodID, Object[] args) {
		Object[] retn = null;
		switch (methodID) {
		case 0: // alert(), delegated to the shared global library
			if (args.length > 0 && args[0] instanceof LuaTable && !(args[0] instanceof LuaWidget)) {
				// a configuration table (message, alertType, alertTitle, alertHandler) as it is
				retn = impl.execute(8, new Object[]{args[0], LuaNil.nil});
				break;
			}
			String message;
			if (args.length > 0 && args[0] != null) {
				if (args[0] instanceof LuaWidget) {
					message = ((LuaWidget) args[0]).getPropertiesInfo();
				} else {
					message = args[0].toString();
				}
			} else {
				message = "";
			}
			LuaTable params = new LuaTable();
			params.setTable("message", message);
			params.setTable(AlertConstants.ALERT_TYPE, new Double(0));
			Object[] newArgs = new Object[]{params, LuaNil.nil};
			retn = impl.execute(8, newArgs);
			break;
		case 1: // importScripts()
			if (args.length > 0 && args[0] instanceof String) {
				String scriptFile = (String) args[0];
				/* If JS relative path "./JS/myjs.js" is being passed ignore "./" and save rest of path */
				String[] sCFile = scriptFile.split("\\./");
				if (sCFile.length > 1) {
					scriptFile = sCFile[1];
				}
				// Load and compile the script file through the JS VM
				KonyApplication.getLogger().log(0, "JSGlobalLib" , "Script File = " + scriptFile);
				((KonyJavaScriptVM)KonyMain.getVM()).invokeFunction("require", scriptFile, new ScriptCompileCallback());
			}
			break;
		}
		return retn;

	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "";
	}

	public GlobalLib() {
		if (impl != null)
			return;
		impl = new GlobalLibImpl();

	}
}
