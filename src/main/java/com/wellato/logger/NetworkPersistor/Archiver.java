/*
 * Holds log payloads in a bounded first-in, first-out list that every caller shares through one
 * lazily created instance. When the list is full, the oldest entry is discarded so the newest can
 * be added.
 */
package com.wellato.logger.NetworkPersistor;

import java.util.ArrayList;

public final class Archiver {

    private static Archiver instance = null;
    public static ArrayList<String> queue;

    public static synchronized Archiver getInstance(){
        if(instance == null) {
            instance = new Archiver();
            // The list's initial capacity comes from the buffer size at first access. enqueue
            // rereads the limit on every call.
            queue = new ArrayList<String>((int)NetworkPersistorUtil.getMaxBufferSize());
        }
        return instance;
    }



    private Archiver(){
    }

    synchronized
    public String dequeue() {
        //returns null if queue is empty
        if(queue.size() > 0)
            return queue.remove(0);
        else
            return null;
    }

    synchronized public void enqueue(String payload) {
        if(queue.size() < NetworkPersistorUtil.getMaxBufferSize()){
            queue.add(payload);
        } else{
            //remove the oldest element and insert new element
            queue.remove(0);
            queue.add(payload);
        }
    }
}
