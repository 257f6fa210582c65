/*
 * Holds one deferred FlexContainer call; run replays it through FlexContainerLib.invoke and
 * discards the returned array.
 */
package com.solvavo.api;

final class FlexContainerTask implements Runnable {
  
  private FlexContainerLib owner;
  private int methodId;
  private Object[] args;

  FlexContainerTask(FlexContainerLib owner, int methodId, Object[] args) {
    this.owner = owner;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run() {
    this.owner.invoke(this.methodId, this.args);
  }
}
