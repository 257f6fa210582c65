package com.wellato.TaskFramework.Core;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class is a singleton. It manages the execution of tasks at every level.
 * A single instance of this manager is expected to be referred to by all the
 * tasks in a execution graph.
 */
final class TaskQueueManager {
    /**
     * The work queue of all tasks
     */
    private LinkedList<Task> scheduledQueue = null;

    /**
     * The inProgress tasks map for all the executable tasks
     */
    private HashMap<String, Task> inProgressTasksMap = null;

    /**
     * The inProgress tasks map for all the container tasks
     */
    private HashMap<String, Task> containerTasksMap = null;

    /**
     * The marked for delete queue
     */
    private HashMap<String, Task> markedForCancelMap = null;

    /**
     * Static Task Queue Manager, an instance will created only on demand
     */
    private static class SingletonHelper {
        /**
         * The holder class is loaded on the first getInstance call, so creation is lazy and thread
         * safe without locking.
         */
        private static final TaskQueueManager INSTANCE = new TaskQueueManager();
    }

    /**
     * The private constructor. This is how a Singleton is enforced
     */
    private TaskQueueManager() {
        scheduledQueue = new LinkedList<Task>();
        // Sized for the five concurrent executable tasks allowed by
        // moveNextTaskFromScheduledToInProgressQueue.
        inProgressTasksMap = new HashMap<String, Task>(5);
        containerTasksMap = new HashMap<String, Task>();
        markedForCancelMap = new HashMap<String, Task>(32);
    }

    /**
     * Returns the instance of this singleton class
     * @return the instance of TaskQueueManager
     */
    public static TaskQueueManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Adds a task to the tail of the queue
     * @param task
     */
    protected synchronized void scheduleTask(Task task) {
        // The owning queue type is set before the move attempt, so a task started at once is
        // correctly retagged InProgress.
        scheduledQueue.addLast(task);
        task.setOwningQueueType(OwningQueueType.Scheduled);
        // At most one task leaves the queue per call, and only the head is looked at.
        moveNextTaskFromScheduledToInProgressQueue();
    }

    /**
     * Puts the next valid task that should be executed to the in progress
     * queue. It also starts the execution of that task. Will return without
     * adding anything if the queue is empty.The executable task waits in the
     * scheduled queue until the count of the currently executing tasks is less
     * than five. But since container tasks are just dummies that go on to
     * create more tasks, they will be started immediately.
     */
    protected synchronized void moveNextTaskFromScheduledToInProgressQueue() {
        if (!scheduledQueue.isEmpty()) {
            Task nextTask = scheduledQueue.getFirst();

            // Only the head is considered, so an executable head waiting for a free slot also
            // holds back any container task behind it.
            switch (nextTask.getTaskType()) {
                case Executable:
                    // At most five executable tasks run at once; a sixth stays scheduled until one
                    // is removed and this method is called again.
                    if (inProgressTasksMap.size() < 5) {

                        /** Remove the task from the scheduled queue */
                        nextTask = scheduledQueue.removeFirst();

                        /** Add it to the in progress tasks map */
                        inProgressTasksMap.put(nextTask.getID(), nextTask);

                        /** Change the owning queue of the task */
                        nextTask.setOwningQueueType(OwningQueueType.InProgress);

                        /** Start the task execution */
                        nextTask.startTaskExecution();
                    }

                    break;
                // Container tasks take no slot and start at once whatever the in-progress count.
                case Container:

                    /** Remove the task from the scheduled queue */
                    nextTask = scheduledQueue.removeFirst();

                    /** Add it to the container tasks map */
                    containerTasksMap.put(nextTask.getID(), nextTask);

                    /** Change the owning queue of the task */
                    nextTask.setOwningQueueType(OwningQueueType.Container);

                    /** Start the task execution */
                    nextTask.startTaskExecution();

                    break;
                default:
                    /** No action required. */
                    break;
            }
        }
    }

    /**
     * Removes a task from the scheduled queue and puts it in the marked for
     * cancellation queue
     * @param task
     */
    protected synchronized void markScheduledTaskForCancellation(Task task) {
        // Tasks that are already in progress or marked are left unchanged.
        if (scheduledQueue.contains(task)) {
            /** Remove from the scheduled queue */
            scheduledQueue.remove(task);

            /** Add to the marked for cancellation queue */
            markedForCancelMap.put(task.getID(), task);

            /** Change the owning queue type of the task */
            task.setOwningQueueType(OwningQueueType.MarkedForCancel);
        }
    }

    /**
     * Removes a task from the marked for cancellation queue and puts it in
     * the scheduled queue like all new tasks
     * @param task
     */
    protected synchronized void unmarkTaskForCancellation(Task task) {
        // Only tasks marked for cancellation are rescheduled; they join the tail, not their old
        // position.
        if (markedForCancelMap.containsKey(task.getID())) {
            /** Remove from the marked for cancellation queue */
            markedForCancelMap.remove(task.getID());

            /** Add to the scheduled queue */
            scheduleTask(task);
        }
    }

    /**
     * This method can be used to remove the task from the given owning queue.
     * Although there is no risk associated with calling this with any parameter, it
     * is advisable to always know the owning queue of the given task and to
     * pass that value.
     * @param task Task whose context need to be updated
     */
    protected synchronized void removeTaskFromQueueManager(Task task) {
        // The owning queue type decides which collection is searched, so a wrong value leaves the
        // task where it is while still resetting the type to None.
        switch (task.getOwningQueueType()) {
            case Scheduled:
                scheduledQueue.remove(task);
                break;
            case Container:
                containerTasksMap.remove(task.getID());
                break;
            case InProgress:
                inProgressTasksMap.remove(task.getID());
                break;
            case MarkedForCancel:
                markedForCancelMap.remove(task.getID());
            // MarkedForCancel falls through into default, which only breaks, so the result is the
            // same.
            default:
                /** No Op */
                break;
        }

        task.setOwningQueueType(OwningQueueType.None);
    }
}
