/*
 * Wraps a task that is posted to another thread (the UI or VM thread) so that the poster can block
 * until it has run: run() runs the task and wakes the waiters, waitForCompletion() waits for that.
 * A task that throws still counts as finished.
 */
package com.solvavo.api.ui;

public final class UiThreadTask implements Runnable {
    private final Runnable task;
    private boolean done;

    public UiThreadTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    public synchronized void waitForCompletion() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
