package com.wellato.TaskFramework.Core;

/**
 * The queue of the {@link TaskQueueManager} that currently holds a task.
 */
public enum OwningQueueType {
    None,
    Scheduled,
    InProgress,
    Container,
    MarkedForCancel
}
