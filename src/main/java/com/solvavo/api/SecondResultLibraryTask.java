package com.solvavo.api;

final class SecondResultLibraryTask implements Runnable {
  
  private SecondResultLibrary owner;
  private int methodId;
  private Object[] args;

  SecondResultLibraryTask(SecondResultLibrary owner, int methodId, Object[] args) {
    this.owner = owner;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run() {
    this.owner.result = this.owner.invoke(this.methodId, this.args);
  }
}
