/*
 * Compile listener that reports to the VM's error listener only when the status code is 1, passing
 * code 605 and no exception object.
 */
package com.solvavo.vmintf;

import com.solvavo.vm.KonyJSException;

final class CompileErrorHandler implements KonyJavaScriptVM.CompileListener {
  private KonyJavaScriptVM vm;

  CompileErrorHandler(KonyJavaScriptVM vm) {

    this.vm = vm;

  }

  public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
    if (statusCode == 1) {
      com.solvavo.libintf.ErrorListener listener = this.vm.errorListener;
      new StringBuilder("Compilation Error.\nError Message::\n").append(statusMsg);
      listener.onFailure(605, null);
    }
  }
}
