/*
 * Runnable that runs the VM's V8 collection, then requests a Java one.
 */
package com.solvavo.vmintf;

final class ForcedGcRetryTask implements Runnable {
  private KonyJavaScriptVM vm;

  ForcedGcRetryTask(KonyJavaScriptVM vm) {

    this.vm = vm;

  }

  public final void run() {
    this.vm.v8GC();
    System.gc();
  }
}
