/*
 * Carries one deferred map call; when run, it passes the stored method id and arguments back to
 * MapLib.dispatch and discards the result.
 */
package com.solvavo.js.api;

final class MapCallTask implements Runnable {

    private int methodIndex;
    private Object[] args;
    private MapLib mapLib;

    MapCallTask(MapLib mapLib, int methodIndex, Object[] args){
        this.mapLib = mapLib;
        this.methodIndex = methodIndex;
        this.args = args;
    }

    @Override
    public final void run(){
        mapLib.dispatch(methodIndex, args);
    }
}
