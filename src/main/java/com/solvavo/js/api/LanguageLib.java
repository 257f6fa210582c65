/*
 * Lets script code set and read the single uncaught-exception handler held by KonyMain, and logs
 * when each call starts and ends.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

/**
 * Library to handle language methods
 * 
 */
public final class LanguageLib implements Library
{
    private static String[] methodNames = { "setUncaughtExceptionHandler", "getUncaughtExceptionHandler" };

    public LanguageLib()
    {

    }

    public final String[] getMethods()
    {
        return methodNames;
    }

    public final Object[] execute(int idx, Object[] params)
    {
        // Because getMethods()[idx] is evaluated here, an index outside 0 and 1 throws
        // ArrayIndexOutOfBoundsException before the switch runs.
        KonyApplication.getKonyApplicationContext().log(1,"JSLanguageLib",  " ENTER kony.lang."+getMethods()[idx]);
        switch (idx)
        {
        case 0: // method="setUncaughtExceptionHandler";
            // Null or empty params leave the current handler unchanged.
            if(params!=null && params.length>0)
            {
	            // Both Java null and LuaNil.nil clear the handler; any other value that is not a
	            // Function is ignored, so the previous handler stays.
	            if (params[0] == null || params[0] == LuaNil.nil)
	                KonyMain.setUncaughtExceptionHandler((Function) null);
	            else if (params[0] instanceof Function)
	                KonyMain.setUncaughtExceptionHandler((Function) params[0]);
            }
            KonyApplication.getKonyApplicationContext().log(1,"JSLanguageLib",  " EXIT kony.lang."+getMethods()[idx]);
            break;

        case 1: // method="getUncaughtExceptionHandler";
        	// With no handler set, the call returns null instead of an array, so the caller gets
        	// no values.
        	Function fn = KonyMain.getUncaughtExceptionHandler();
        	if(fn != null)
        	{
        		KonyApplication.getKonyApplicationContext().log(1,"JSLanguageLib",  " EXIT kony.lang."+getMethods()[idx]);
        		return new Object [] {fn};
        	}
            KonyApplication.getKonyApplicationContext().log(1,"JSLanguageLib",  " EXIT kony.lang."+getMethods()[idx]);
            break;
        default:
            break;
        }
        // The set call returns no values.
        return null;
    }

    public final String getNameSpace()
    {
        return "kony.lang";
    }

}
