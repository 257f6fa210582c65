/*
 * Calls Image2Library.invoke with the stored method id and arguments on whatever thread runs it,
 * and writes the return into the library's shared result field.
 */
package com.solvavo.api;

final class Image2AddOverlayTask implements Runnable {
  
  private Image2Library owner;
  private int methodId;
  private Object[] args;

  Image2AddOverlayTask(Image2Library owner, int methodId, Object[] args) {
    this.owner = owner;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run() {
    this.owner.result = this.owner.invoke(this.methodId, this.args);
  }
}
