package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

import java.util.EventObject;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is a wrapper for all the information that is encapsulated within
 * an event that is fired by the task. It contains all the information
 * associated with the {@link Task}, like its status, the context etc.
 *
 */

public final class TaskEvent extends EventObject {

    /**
     * serialVersionUID for the class
     */
    private static final long serialVersionUID = 1297354373782065205L;

    /**
     * Used to store all the context associated with this task.
     */
    private HashMap<String, ConcurrentHashMap<String, Object>> context;

    /**
     * The state of the task before and after this event.
     */
    private TaskState previousTaskState, currentTaskState;

    /**
     * Indicates the task whose action resulted in the trigger of this task
     * event.
     */
    private Task eventSource;

    /**
     * Instantiates a new task EventObject
     *
     * @param eventSource      source of the event i.e the task
     * @param previousTaskState previous task state
     * @param currentTaskState current task state
     * @param context            context
     */
    public TaskEvent(Task eventSource, TaskState previousTaskState, TaskState currentTaskState,
                     HashMap<String, ConcurrentHashMap<String, Object>> context) {
        // EventObject rejects a null source, so eventSource must not be null; the same task is
        // also kept typed as Task so callers need no cast from getSource().
        super(eventSource);
        this.eventSource = eventSource;
        this.setPreviousTaskState(previousTaskState);
        this.setCurrentTaskState(currentTaskState);
        // The map is stored as given, not copied, so later changes by the task show through this
        // event.
        this.setContext(context);
    }

    /**
     * Gets the event source task.
     *
     * @return the event source task
     */
    public Task getEventSourceTask() {
        return eventSource;
    }

    /**
     * Gets the previous task state.
     *
     * @return the previous task state
     */
    public TaskState getPreviousTaskState() {
        return previousTaskState;
    }

    /**
     * Sets the previous task state.
     *
     * @param previousTaskState the previous task state
     */
    private void setPreviousTaskState(TaskState previousTaskState) {
        this.previousTaskState = previousTaskState;
    }

    /**
     * Gets the current task state.
     *
     * @return the current task state
     */
    public TaskState getCurrentTaskState() {
        return currentTaskState;
    }

    /**
     * Sets the current task state.
     *
     * @param currentTaskState the current task state
     */
    private void setCurrentTaskState(TaskState currentTaskState) {
        this.currentTaskState = currentTaskState;
    }

    /**
     * The context of the task corresponding to this event
     *
     * @param context the context
     */
    private void setContext(HashMap<String, ConcurrentHashMap<String, Object>> context) {
        this.context = context;
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public HashMap<String, ConcurrentHashMap<String, Object>> getContext() {
        return context;
    }

    /**
     * Gets the input context.
     *
     * @return the input context
     */
    public ConcurrentHashMap<String, Object> getInputContext() {
        // Returns null when the context has no "InputContext" entry, and throws a
        // NullPointerException when the context itself is null.
        return context.get("InputContext");
    }

    /**
     * Gets the output context.
     *
     * @return the output context
     */
    public ConcurrentHashMap<String, Object> getOutputContext() {
        // Returns null when no "OutputContext" entry exists; a null context throws a
        // NullPointerException.
        return context.get("OutputContext");
    }

    /**
     * Gets the error context
     *
     * @return the error context
     */
    public ConcurrentHashMap<String, Object> getErrorContext() {
        // Returns null when no "ErrorContext" entry exists; a null context throws a
        // NullPointerException.
        return context.get("ErrorContext");
    }
}
