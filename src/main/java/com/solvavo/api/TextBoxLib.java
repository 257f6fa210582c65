/*
 * Serves setSelection and getSelection in the textbox2 namespace through the hard-coded ids 0 and
 * 1, which match their positions in getMethods.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

final class TextBoxLib implements Library {
  
  /**
   * Both execute and TextBoxTask.run write this slot, and execute returns whatever it holds at
   * that moment.
   */
  Object[] result = null;

  public final Object[] execute(int methodId, Object[] args) {
    // setSelection and getSelection run on the calling thread; anything else is posted to the main thread
    if ((methodId == 0) || (methodId == 1)) {
      this.result = invoke(methodId, args);
    } else {
      KonyMain.runOnMainThread(new TextBoxTask(this, methodId, args));
    }
    return this.result;
  }

  static Object[] invoke(int methodId, Object[] args) {
    switch (methodId) {
      case 0:
        // Rejects a null array, fewer than two arguments, or a target that is not a TextBoxWidget,
        // raising error code 11001 before the widget sees args.
        if ((args == null) || (args.length < 2) || (!(args[0] instanceof TextBoxWidget)))
        {
          throw new LuaError("Invalid number of arguments or invalid type of arguments to setSelection API ", 11001);
        }

        ((TextBoxWidget)args[0]).setSelection(args);
        break;
      case 1:
        // A target that is not a TextBoxWidget falls through and returns null instead of throwing.
        if ((args[0] instanceof TextBoxWidget))
          return new Object[] { ((TextBoxWidget)args[0]).getSelection() };
        break;
    }
    return null;
  }

  public final String[] getMethods() {
    return new String[] { "setSelection", "getSelection" };
  }

  public final String getNameSpace() {
    return "textbox2";
  }
}
