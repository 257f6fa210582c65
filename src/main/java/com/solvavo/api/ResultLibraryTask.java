package com.solvavo.api;

final class ResultLibraryTask implements Runnable {
  
  private ResultLibrary owner;
  private int methodId;
  private Object[] args;

  ResultLibraryTask(ResultLibrary owner, int methodId, Object[] args) {
    this.owner = owner;
    this.methodId = methodId;
    this.args = args;
  }

  public final void run() {
    this.owner.result = this.owner.invoke(this.methodId, this.args);
  }
}
