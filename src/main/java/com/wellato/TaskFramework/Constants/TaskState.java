package com.wellato.TaskFramework.Constants;

/**
 * The states a task passes through. Ended, Errored and Cancelled are final.
 */
public enum TaskState {
    Initialized,
    Scheduled,
    Executing,
    Cancelling,
    Ended,
    Errored,
    Cancelled
}
