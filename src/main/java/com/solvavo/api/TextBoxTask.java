/*
 * Carries one textbox2 call to the main thread; run stores the array from invoke in the owning
 * TextBoxLib's result field.
 */
package com.solvavo.api;

final class TextBoxTask implements Runnable {
  
  private TextBoxLib owner;
  private int methodId;
  private Object[] args;

  TextBoxTask(TextBoxLib owner, int methodId, Object[] args) {
    this.owner = owner;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run() {
    this.owner.result = TextBoxLib.invoke(this.methodId, this.args);
  }
}
