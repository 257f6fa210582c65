/*
 * Runnable that calls notifyV8GC on the VM it was built with.
 */
package com.solvavo.vmintf;

final class V8GcNotifyRetryTask implements Runnable {
  private KonyJavaScriptVM vm;

  V8GcNotifyRetryTask(KonyJavaScriptVM vm) {

    this.vm = vm;

  }

  public final void run() {
    this.vm.notifyV8GC();
  }
}
