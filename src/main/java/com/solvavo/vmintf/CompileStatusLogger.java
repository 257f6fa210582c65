/*
 * Compile listener that logs each compile result at level 0 under the VM's tag and passes the
 * status code and exception to the VM's error listener when an exception is given.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;

final class CompileStatusLogger implements KonyJavaScriptVM.CompileListener {
  private KonyJavaScriptVM vm;

  CompileStatusLogger(KonyJavaScriptVM vm) {

    this.vm = vm;

  }

  public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
    KonyApplication.getLogger().log(0, KonyJavaScriptVM.TAG, "onFileCompiled : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");
    if(expObj != null) {
      vm.errorListener.onFailure(statusCode, expObj);
    }

  }
}
