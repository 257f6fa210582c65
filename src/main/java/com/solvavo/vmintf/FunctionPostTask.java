/*
 * Runnable that FunctionExecutor.invokeOnVmThread posts when the caller is not on the VM thread.
 * Exceptions from the call are logged at level 2, not rethrown.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class FunctionPostTask implements Runnable {
  private Object argument;
  private Function function;

  FunctionPostTask(Object argument, Function function) {

    this.argument = argument;
    this.function = function;

  }

  public final void run() {
    try {
      // Only a LuaTable argument is spread into the argument array from its list; any other value,
      // including null, results in a null argument array.
      function.execute((argument != null && argument instanceof LuaTable) ? ((LuaTable)argument).list.toArray() : null);
    } catch (Exception e) {
      KonyApplication.getLogger().log(2,"KonyVMFunctionExecutor",Log.getStackTraceString(e));
    }
  }
}
