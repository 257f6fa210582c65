/*
 * Runs the MvcLibrary show call on the thread it is posted to and writes the returned array into
 * the library's shared result field.
 */
package com.solvavo.api;

final class MvcShowTask implements Runnable {
  
  private MvcLibrary owner;
  private int methodId;
  private Object[] args;

  MvcShowTask(MvcLibrary owner, int methodId, Object[] args) {
    this.owner = owner;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run() {
    this.owner.result = this.owner.invoke(this.methodId, this.args);
  }
}
