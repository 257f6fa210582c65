/*
 * Routes local-notification calls to LocalNotificationManager by index. Only getNotifications
 * returns a result, and the error codes from setCallbacks become LuaError exceptions.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.LuaError;

public final class LocalNotificationLib implements Library {

	private static String[] methodNames = {"create", "cancel", "setCallbacks", "getNotifications"};

	public LocalNotificationLib() {
		
	}

	public final String[] getMethods() {
		return methodNames;
	}
	
	public final Object[] execute(int idx, Object[] params) {
		
		KonyApplication.getKonyApplicationContext().log(1,"JSLocalNotificationLib", " ENTER kony.localnotifications."+getMethods()[idx]);
		// ret stays null unless index 3 runs.
		Object ret[] = null;
		// Only setCallbacks changes error; 0 means no error, so the other calls never throw below.
		int error = 0;
		switch (idx) {

		case 0: //method="create";
			LocalNotificationManager.create(params);
			break;

		case 1: //method="cancel";
			LocalNotificationManager.cancel(params);
			break;
	
		case 2: //method="setCallbacks";
			error = LocalNotificationManager.setCallbacks(params);
			KonyApplication.getKonyApplicationContext().log(1,"JSLocalNotificationLib", " EXIT kony.localnotifications.setCallbacks ");
			break;
		case 3: //method="getNotifications"
			ret = LocalNotificationManager.getNotifications();
			KonyApplication.getKonyApplicationContext().log(1,"JSLocalNotificationLib", " EXIT kony.localnotifications.getNotifications ");
		}
		
		// Code 1400 becomes LuaError code 101 and 1401 becomes 102; any other value from
		// setCallbacks is ignored.
		if(error == 1400)
		{
			throw new LuaError("Invalid number of arguments for kony.localnotifications API's", 101);
		}
		else if(error == 1401)
		{
			throw new LuaError("Illegal arguments for kony.push API's", 102);
		}
		
		// create, cancel and setCallbacks return null here; only getNotifications returns an
		// array.
		return ret;
	}

	public final String getNameSpace() {
		return "kony.localnotifications";
	}
}
