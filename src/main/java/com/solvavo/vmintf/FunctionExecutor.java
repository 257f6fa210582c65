package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/*
 * Helper class that provides APIs to execute a javascript Function from any thread.
 */
public final class FunctionExecutor {
  
  /*
   * Posts the javascript function for deferred execution.
   */
  public static void postToMainThread(Function fn, Object params){
    KonyMain.postRunnable(new FunctionCallTask(params, fn));
  }

  /*
   * Runs the function directly when called on the JavaScript VM thread, otherwise posts it
   * to that thread.
   */
  public static void invokeOnVmThread(Function fn, Object params){
    if (Thread.currentThread() == KonyMain.getVmThreadHandler().getThread()){   
      try {
        fn.execute((params != null && params instanceof LuaTable) ? ((LuaTable)params).list.toArray() : null);
      } catch (Exception e) {
        KonyApplication.getLogger().log(2,"KonyVMFunctionExecutor", Log.getStackTraceString(e));
      }                                           
    } else {
      //non blocking call from non js vm thread to js vm thread
      KonyMain.getVmThreadHandler().post(new FunctionPostTask(params, fn));
    }

  }
}
