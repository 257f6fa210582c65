package com.wellato.TaskFramework.Constants;

/**
 * An executable task does its own work; a container task only runs its subtasks.
 */
public enum TaskType {
    Executable,
    Container
}
