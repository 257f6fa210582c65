/*
 * Keeps a synchronized first-in, first-out pool of reusable runnables, linked through their next
 * field and capped at 50. obtain returns the oldest entry, or null when the pool is empty. recycle
 * resets an entry and appends it at the tail.
 */
package app.layout;

import com.solvavo.android.KonyApplication;

public final class RunnablePool {
    private PooledRunnable head;
    private PooledRunnable tail;
    private int size = 0;

    public synchronized final PooledRunnable obtain() {
        if (head == null && tail == null) {
            KonyApplication.getLogger().log(0, "RunnablePool", "Pool size empty");
            return null;
        } else if (head == tail) {
            PooledRunnable temp = head;
            tail = head = null;
            size--;
            return temp;
        } else {
            PooledRunnable temp = head;
            head = head.next;
            size--;
            return temp;
        }
    }

    public synchronized final void recycle(PooledRunnable poolable) {
        // Once 50 entries are pooled, a recycled runnable is not reset or kept, only logged.
        if (size < 50) {
            poolable.reset();
            if (head == null && tail == null) {
                tail = poolable;
                head = poolable;
                size++;
            } else {
                tail.next = poolable;
                tail = poolable;
                // The appended runnable may still link to a former successor, so its link is
                // cleared to end the chain at the new tail.
                poolable.next = null;
                size++;
            }
        } else
            KonyApplication.getLogger().log(0, "RunnablePool", "Pool size reached max pool size");
    }

    public abstract static class PooledRunnable implements Runnable {
        public abstract void reset();
        private PooledRunnable next;
    }
}
