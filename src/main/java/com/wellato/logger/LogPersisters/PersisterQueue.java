package com.wellato.logger.LogPersisters;

import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This queue is for sending the data to the threadpool.
 */
public class PersisterQueue {

    /**
     * Unbounded, so enqueue never blocks and add never fails for lack of capacity.
     */
    BlockingQueue<Hashtable<Object, Object>> queue = new LinkedBlockingQueue<>();

    /**
     * This function adds data to queue
     *
     * @param req
     */
    public void enqueue(Hashtable<Object, Object> req) {
        queue.add(req);
    }

    /**
     * This function removes data from the queue
     *
     * @return Hashtable
     * @throws InterruptedException
     */
    public Hashtable<Object, Object> dequeue() throws InterruptedException {
        // Blocks the calling thread until a request arrives; interruption surfaces as
        // InterruptedException.
        return queue.take();
    }
}
