/*
 * Runnable that calls v8GC on the VM, then requests Java garbage collection.
 */
package com.solvavo.vmintf;

final class ForcedGcTask implements Runnable {
  private KonyJavaScriptVM vm;

  ForcedGcTask(KonyJavaScriptVM vm) {

    this.vm = vm;

  }

  public final void run() {
    this.vm.v8GC();
    System.gc();
  }
}
