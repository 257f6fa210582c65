package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Constants.TaskType;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.TaskFramework.Utils.TaskUtils;
import com.wellato.TaskFramework.jama.DependencyMatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The unit of work of the task framework. A task without subtasks is
 * executable: {@link #execute()} does its work and ends it with
 * {@link #setState(TaskState)} or {@link #raiseError(Throwable)}, possibly from
 * an asynchronous callback. A task with subtasks is a container: it runs its
 * subtasks in the order of the dependencies added between them and ends when
 * all of them have ended, or errors as soon as one of them errors.
 * <p>
 * A subtask starts with the input of its parent plus the outputs of its
 * prerequisites; the output of a container gathers the outputs of its
 * subtasks. Tasks are executed on worker threads, through the
 * {@link TaskQueueManager}.
 */
public abstract class Task {

    /** The number of subtasks a container can hold, the size of the dependency matrix. */
    private static final int MAX_NUMBER_OF_SUBTASKS = 50;

    private static final AtomicInteger threadCount = new AtomicInteger();

    /** The worker threads on which tasks are executed. */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskFramework-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private final String id = TaskUtils.generateUniqueID();
    private final String name;
    private volatile Task parentTask;
    private final List<Task> subTasks = new CopyOnWriteArrayList<Task>();
    private DependencyMatrix dependencyMatrix;
    private final List<ITaskListener> listeners = new CopyOnWriteArrayList<ITaskListener>();

    private final Object stateLock = new Object();
    private volatile TaskState taskState = TaskState.Initialized;
    private volatile OwningQueueType owningQueueType = OwningQueueType.None;

    /** Bookkeeping of a running container, guarded by subTaskLock. */
    private final Object subTaskLock = new Object();
    private DependencyMatrix executionMatrix;
    private final Set<Integer> startedSubTasks = new HashSet<Integer>();
    private final Set<Integer> endedSubTasks = new HashSet<Integer>();
    private boolean subTaskFailed;

    protected ConcurrentHashMap<String, Object> inputContext = new ContextMap();
    protected ConcurrentHashMap<String, Object> outputContext = new ContextMap();
    protected ConcurrentHashMap<String, Object> errorContext = new ContextMap();

    public Task() {
        this(null);
    }

    public Task(String name) {
        this.name = name != null ? name : getClass().getSimpleName();
        errorContext.put("ErrorContext", new ArrayList<Throwable>());
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Task getParentTask() {
        return parentTask;
    }

    public List<Task> getSubTasks() {
        return Collections.unmodifiableList(subTasks);
    }

    public ConcurrentHashMap<String, Object> getInputContext() {
        return inputContext;
    }

    public ConcurrentHashMap<String, Object> getOutputContext() {
        return outputContext;
    }

    public ConcurrentHashMap<String, Object> getErrorContext() {
        return errorContext;
    }

    /**
     * Replaces the input context with the given entries; null values are left out.
     */
    public void setInputContext(Map<String, Object> inputContext) {
        this.inputContext.clear();
        if (inputContext != null) {
            this.inputContext.putAll(inputContext);
        }
    }

    /**
     * Adds a subtask, which makes this task a container. Only possible before
     * this task is started.
     */
    public void addSubTask(Task subTask) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        if (subTask == null) {
            throw new InvalidSubtaskException();
        }
        if (taskState != TaskState.Initialized || subTask.taskState != TaskState.Initialized) {
            throw new TaskAlreadyStartedException();
        }
        for (Task ancestor = this; ancestor != null; ancestor = ancestor.parentTask) {
            if (ancestor == subTask) {
                throw new CyclicParentChildHierarchyException();
            }
        }
        if (subTask.parentTask != null) {
            throw new InvalidSubtaskException();
        }
        synchronized (subTaskLock) {
            if (subTasks.size() >= MAX_NUMBER_OF_SUBTASKS) {
                throw new TooManySubTasksException();
            }
            if (dependencyMatrix == null) {
                dependencyMatrix = new DependencyMatrix(MAX_NUMBER_OF_SUBTASKS);
            }
            subTasks.add(subTask);
            subTask.parentTask = this;
        }
    }

    public void addSubTasks(List<? extends Task> subTasks) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        for (Task subTask : subTasks) {
            addSubTask(subTask);
        }
    }

    /**
     * Makes the subtask after wait for the subtask before: after starts once
     * before (and all its other prerequisites) have ended, with their outputs in
     * its input.
     */
    public void addDependencyBetween(Task before, Task after) throws CyclicDependencyException, InvalidSubtaskException, TaskAlreadyStartedException {
        if (taskState != TaskState.Initialized) {
            throw new TaskAlreadyStartedException();
        }
        synchronized (subTaskLock) {
            int beforeIndex = subTasks.indexOf(before);
            int afterIndex = subTasks.indexOf(after);
            if (beforeIndex < 0 || afterIndex < 0) {
                throw new InvalidSubtaskException();
            }
            if (beforeIndex == afterIndex) {
                throw new CyclicDependencyException();
            }
            dependencyMatrix.addDependency(beforeIndex, afterIndex);
            if (TaskUtils.isCyclic(dependencyMatrix)) {
                dependencyMatrix.removeDependency(beforeIndex, afterIndex);
                throw new CyclicDependencyException();
            }
        }
    }

    public void subscribeForTaskUpdates(ITaskListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unsubscribeForTaskUpdates(ITaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Schedules the task for execution. A task that was already started is left as it is.
     */
    public void start() {
        if (changeState(TaskState.Initialized, TaskState.Scheduled)) {
            TaskQueueManager.getInstance().scheduleTask(this);
        }
    }

    /**
     * Cancels the task and its unfinished subtasks. Work already running is not
     * interrupted, but whatever it reports afterwards is ignored.
     *
     * @return true once the task is cancelled
     * @throws TaskCannotCancelException when the task has already ended, errored or been cancelled
     * @throws TaskCancellationInProgressException when another cancel of this task is going on
     */
    public boolean cancel() throws TaskCannotCancelException, TaskCancellationInProgressException {
        TaskState previousState;
        synchronized (stateLock) {
            previousState = taskState;
            if (previousState == TaskState.Cancelling) {
                throw new TaskCancellationInProgressException();
            }
            if (isFinalState(previousState)) {
                throw new TaskCannotCancelException();
            }
            taskState = TaskState.Cancelling;
        }
        if (previousState == TaskState.Scheduled) {
            TaskQueueManager.getInstance().markScheduledTaskForCancellation(this);
        }
        cancelSubTasks();
        finish(TaskState.Cancelling, TaskState.Cancelled);
        return true;
    }

    /**
     * Does the work of an executable task. The default runs the subtasks of a
     * container and ends a task that has nothing to do.
     */
    public void execute() {
        if (getTaskType() == TaskType.Container) {
            startSubTasks();
        } else {
            setState(TaskState.Ended);
        }
    }

    /**
     * Checks the input context before {@link #execute()}; a task whose input is
     * invalid errors with the thrown exception.
     */
    public void validateInput() throws InvalidTaskInputException {
    }

    /**
     * Moves the task to the given state. A task in a final state (Ended, Errored,
     * Cancelled) keeps it.
     */
    protected void setState(TaskState newState) {
        TaskState previousState;
        synchronized (stateLock) {
            previousState = taskState;
            if (isFinalState(previousState) || previousState == TaskState.Cancelling || previousState == newState) {
                return;
            }
            taskState = newState;
        }
        if (isFinalState(newState)) {
            finish(previousState, newState);
        } else {
            fireTaskEvent(previousState, newState);
        }
    }

    /**
     * Records the error in the error context ("ErrorContext", a list of
     * throwables) and moves the task to Errored.
     */
    protected void raiseError(Throwable error) {
        if (error != null && !isFinalState(taskState)) {
            List<Throwable> errors = getErrors(this);
            synchronized (errors) {
                errors.add(error);
            }
        }
        setState(TaskState.Errored);
    }

    /**
     * Appends the errors of the child to the errors of the parent.
     */
    protected void linkChildErrorsToParentTaskErrors(Task child, Task parent) {
        if (child == null || parent == null || child == parent) {
            return;
        }
        List<Throwable> childErrors = getErrors(child);
        List<Throwable> copy;
        synchronized (childErrors) {
            copy = new ArrayList<Throwable>(childErrors);
        }
        List<Throwable> parentErrors = getErrors(parent);
        synchronized (parentErrors) {
            parentErrors.addAll(copy);
        }
    }

    TaskType getTaskType() {
        return subTasks.isEmpty() ? TaskType.Executable : TaskType.Container;
    }

    void setOwningQueueType(OwningQueueType owningQueueType) {
        this.owningQueueType = owningQueueType;
    }

    OwningQueueType getOwningQueueType() {
        return owningQueueType;
    }

    /**
     * Called by the queue manager when the task may run: validates the input
     * and executes the task on a worker thread.
     */
    void startTaskExecution() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

    private void runTask() {
        if (!changeState(TaskState.Scheduled, TaskState.Executing)) {
            return;
        }
        try {
            validateInput();
            execute();
        } catch (InvalidTaskInputException e) {
            raiseError(e);
        } catch (RuntimeException e) {
            raiseError(e);
        }
    }

    /**
     * Called when a subtask has ended, errored or been cancelled.
     */
    void subTaskFinished(Task subTask, TaskState subTaskState) {
        List<Task> readySubTasks = new ArrayList<Task>();
        boolean allEnded = false;
        synchronized (subTaskLock) {
            if (isFinished() || executionMatrix == null || subTaskFailed) {
                return;
            }
            int index = subTasks.indexOf(subTask);
            if (index < 0 || !endedSubTasks.add(index)) {
                return;
            }
            // merged under the lock, so whichever subtask ends last finds every output merged
            outputContext.putAll(subTask.outputContext);
            if (subTaskState != TaskState.Ended) {
                subTaskFailed = true;
            } else {
                for (int dependent : TaskUtils.getDependentNodes(index, executionMatrix)) {
                    if (!startedSubTasks.contains(dependent)
                            && endedSubTasks.containsAll(TaskUtils.getPreRequisiteNodes(dependent, executionMatrix))) {
                        startedSubTasks.add(dependent);
                        readySubTasks.add(subTasks.get(dependent));
                    }
                }
                allEnded = endedSubTasks.size() == subTasks.size();
            }
        }
        if (subTaskState == TaskState.Errored) {
            linkChildErrorsToParentTaskErrors(subTask, this);
            cancelSubTasks();
            setState(TaskState.Errored);
        } else if (subTaskState == TaskState.Cancelled) {
            cancelSubTasks();
            setState(TaskState.Cancelled);
        } else if (allEnded) {
            setState(TaskState.Ended);
        } else {
            for (Task readySubTask : readySubTasks) {
                startSubTask(readySubTask);
            }
        }
    }

    /**
     * Starts the subtasks that depend on no other subtask.
     */
    private void startSubTasks() {
        List<Task> initialSubTasks = new ArrayList<Task>();
        synchronized (subTaskLock) {
            executionMatrix = TaskUtils.optimizeDependencyMatrixSize(dependencyMatrix, subTasks.size());
            startedSubTasks.clear();
            endedSubTasks.clear();
            subTaskFailed = false;
            for (int index : TaskUtils.getInitialNodes(executionMatrix)) {
                startedSubTasks.add(index);
                initialSubTasks.add(subTasks.get(index));
            }
        }
        for (Task subTask : initialSubTasks) {
            startSubTask(subTask);
        }
    }

    /**
     * Gives the subtask the input of this task and the outputs of its
     * prerequisites, then starts it.
     */
    void startSubTask(Task subTask) {
        if (isFinished()) {
            return;
        }
        subTask.inputContext.putAll(inputContext);
        List<Integer> preRequisites;
        synchronized (subTaskLock) {
            preRequisites = TaskUtils.getPreRequisiteNodes(subTasks.indexOf(subTask), executionMatrix);
        }
        for (int preRequisite : preRequisites) {
            subTask.inputContext.putAll(subTasks.get(preRequisite).outputContext);
        }
        subTask.start();
    }

    /**
     * Puts this task and its subtasks back to Initialized, with empty outputs
     * and errors and the input kept, so that it can be started again.
     */
    void resetForNextIteration() {
        for (Task subTask : subTasks) {
            subTask.resetForNextIteration();
        }
        synchronized (subTaskLock) {
            executionMatrix = null;
            startedSubTasks.clear();
            endedSubTasks.clear();
            subTaskFailed = false;
        }
        outputContext.clear();
        errorContext.clear();
        errorContext.put("ErrorContext", new ArrayList<Throwable>());
        synchronized (stateLock) {
            taskState = TaskState.Initialized;
        }
    }

    boolean isFinished() {
        return isFinalState(taskState) || taskState == TaskState.Cancelling;
    }

    private void cancelSubTasks() {
        for (Task subTask : subTasks) {
            if (subTask.taskState != TaskState.Initialized && !subTask.isFinished()) {
                try {
                    subTask.cancel();
                } catch (TaskCannotCancelException | TaskCancellationInProgressException e) {
                    // The subtask finished or is being cancelled meanwhile.
                }
            }
        }
    }

    private boolean changeState(TaskState from, TaskState to) {
        synchronized (stateLock) {
            if (taskState != from) {
                return false;
            }
            taskState = to;
        }
        fireTaskEvent(from, to);
        return true;
    }

    /**
     * Takes a task in a final state out of the queue manager, lets the next
     * scheduled task run and reports the state to the listeners and the parent.
     */
    private void finish(TaskState previousState, TaskState finalState) {
        synchronized (stateLock) {
            taskState = finalState;
        }
        TaskQueueManager queueManager = TaskQueueManager.getInstance();
        queueManager.removeTaskFromQueueManager(this);
        queueManager.moveNextTaskFromScheduledToInProgressQueue();
        try {
            fireTaskEvent(previousState, finalState);
        } finally {
            Task parent = parentTask;
            if (parent != null) {
                parent.subTaskFinished(this, finalState);
            }
        }
    }

    private void fireTaskEvent(TaskState previousState, TaskState currentState) {
        if (listeners.isEmpty()) {
            return;
        }
        HashMap<String, ConcurrentHashMap<String, Object>> context = new HashMap<String, ConcurrentHashMap<String, Object>>(4);
        context.put("InputContext", inputContext);
        context.put("OutputContext", outputContext);
        context.put("ErrorContext", errorContext);
        TaskEvent taskEvent = new TaskEvent(this, previousState, currentState, context);
        for (ITaskListener listener : listeners) {
            listener.taskEventReceived(taskEvent);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Throwable> getErrors(Task task) {
        synchronized (task.errorContext) {
            Object errors = task.errorContext.get("ErrorContext");
            if (!(errors instanceof List)) {
                errors = new ArrayList<Throwable>();
                task.errorContext.put("ErrorContext", errors);
            }
            return (List<Throwable>) errors;
        }
    }

    private static boolean isFinalState(TaskState state) {
        return state == TaskState.Ended || state == TaskState.Errored || state == TaskState.Cancelled;
    }

    /**
     * A context map that leaves out null values (putting null removes the key),
     * since tasks pass on entries that may be missing.
     */
    private static final class ContextMap extends ConcurrentHashMap<String, Object> {
        private static final long serialVersionUID = 2306217433406216021L;

        @Override
        public Object put(String key, Object value) {
            if (value == null) {
                return remove(key);
            }
            return super.put(key, value);
        }

        @Override
        public void putAll(Map<? extends String, ?> map) {
            for (Map.Entry<? extends String, ?> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }
}
