/*
 * Runnable that calls notifyV8GC on the VM it holds.
 */
package com.solvavo.vmintf;

final class V8GcNotifyTask implements Runnable {
  private KonyJavaScriptVM vm;

  V8GcNotifyTask(KonyJavaScriptVM vm) {

    this.vm = vm;

  }

  public final void run() {
    this.vm.notifyV8GC();
  }
}
