/*
 * Handles save, retrieve and remove calls for secured items. Each call unpacks a LuaTable
 * argument, passes its string fields to KeyChainHelper and returns the result in a one-element
 * array. Before that, every call checks the platform API level and the argument count, then picks
 * its branch by index in methodNames order.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

public final class KeyChainLib implements Library {

	private static String []methodNames = {"save", "retrieve", "remove"};

	public KeyChainLib() {
	}

	public final Object[] execute(final int idx, final Object[] params) {
		KonyApplication.getKonyApplicationContext().log(1,"JSKeyChainLib", " EXIT kony.keychain."+getMethods()[idx]);
		// On API levels below 18, every call returns {-4} without reading params.
		if (android.os.Build.VERSION.SDK_INT < 18)
		{
			KonyApplication.getKonyApplicationContext().log(1,"JSKeyChainLib", " EXIT kony.keychain."+getMethods()[idx]+" via api not supported less that 18");
			return new Object[]{-4};
		}
		int status = -50;
		// An empty params array returns {-50}; a null params array would throw
		// NullPointerException on this length check.
		if(params.length <= 0)
		{
			KonyApplication.getKonyApplicationContext().log(1,"JSKeyChainLib", " EXIT kony.keychain."+getMethods()[idx]+" via invalid args");
			return new Object[]{status};
		}
		switch (idx) {
			case 0://method="save";
			{
				// The result stays -50 unless params[0] is a LuaTable whose securedata and
				// identifier entries are both strings.
				status = -50;
				if (params[0] instanceof LuaTable)
				{
					LuaTable table = (LuaTable) params[0];
					Object data = table.getTable("securedata");
					if (data instanceof String) {
						String secureDataItem = (String)data;
						data = table.getTable("identifier");
						if (data instanceof String) {
							String identifier = (String)data;
							status = KeyChainHelper.save(identifier, secureDataItem);
						}
					}
				}
				KonyApplication.getKonyApplicationContext().log(1,"JSKeyChainLib", " EXIT kony.keychain."+getMethods()[idx]);
				return new Object[]{status};
			}
			case 1://method = "retrieve";
			{
				// The result is typed Object so it can hold either -50 or whatever
				// KeyChainHelper.retrieve returns.
				Object result = -50;
				if (params[0] instanceof LuaTable) 
				{
					Object data = ((LuaTable) params[0]).getTable("identifier");
					if(data instanceof String)
					{
						result = KeyChainHelper.retrieve((String) data);
					}
				}
				KonyApplication.getKonyApplicationContext().log(1,"JSKeyChainLib", " EXIT kony.keychain."+getMethods()[idx]);
				return new Object[]{result};
			}
			case 2://method = "remove";
			{
				// Removal needs a string identifier entry; without one, -50 is returned.
				status = -50;
				if (params[0] instanceof LuaTable) 
				{
					LuaTable table = (LuaTable) params[0];
					Object data = table.getTable("identifier");
					if(data instanceof String)
					{
						status = KeyChainHelper.remove(
								(String) data);
					}
				}
				KonyApplication.getKonyApplicationContext().log(1,"JSKeyChainLib", " EXIT kony.keychain."+getMethods()[idx]);
				return new Object[]{status};
			}
		}
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "keychain";
	}
}
