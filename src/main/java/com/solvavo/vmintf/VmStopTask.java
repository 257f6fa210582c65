/*
 * Runnable that calls setDebugAgent on the VM with port 0 and a null agent.
 */
package com.solvavo.vmintf;

final class VmStopTask implements Runnable {
  private KonyJavaScriptVM vm;

  VmStopTask(KonyJavaScriptVM vm) {

    this.vm = vm;

  }

  public final void run() {
    vm.setDebugAgent(0, null);

  }
}
