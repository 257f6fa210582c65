package com.solvavo.api;

import java.util.Hashtable;

/**
 * The app's scheduled timer tasks by their id; a task leaves when it has run its last time or is
 * cancelled, and an app reset drops them all.
 */
public final class TaskRegistry {
    public static final Hashtable<String, Object> scheduledTasks = new Hashtable<String, Object>();

    private TaskRegistry() {
    }

    public static void clear() {
        scheduledTasks.clear();
    }
}
