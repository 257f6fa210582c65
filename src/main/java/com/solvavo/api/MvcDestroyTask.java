/*
 * Runs an MvcLibrary call on the thread it is posted to and stores the returned array in the
 * library's shared result field.
 */
package com.solvavo.api;

final class MvcDestroyTask implements Runnable {
  
  private MvcLibrary owner;
  private int methodId;
  private Object[] args;

  MvcDestroyTask(MvcLibrary owner, int methodId, Object[] args) {
    this.owner = owner;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run() {
    this.owner.result = this.owner.invoke(this.methodId, this.args);
  }
}
