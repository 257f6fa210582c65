package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

/**
 * A task that runs its one subtask again and again. After each run the
 * subtask's output is gathered into this task's output and
 * {@link #shouldIterate(TaskState)} decides, from the state the run finished
 * in, whether another run follows; before it, the input is prepared by
 * {@link #transformInputContextForNextIteration()}. When the loop stops after
 * an errored run, this task errors with the run's errors unless
 * {@link #treatErrorAsSuccess()} says otherwise.
 */
public abstract class AbstractLoopingTask extends Task {

    public AbstractLoopingTask(Task taskToBeRepeated) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
        super();
        addSubTask(taskToBeRepeated);
    }

    /**
     * Whether to run the subtask again after a run that finished in the given
     * state. The base repeats after an ended or errored run, never after a
     * cancelled one.
     */
    protected boolean shouldIterate(TaskState taskState) {
        return taskState == TaskState.Ended || taskState == TaskState.Errored;
    }

    /**
     * Prepares the input context (which the subtask receives) for the next run,
     * usually from the output of the last one.
     */
    protected abstract void transformInputContextForNextIteration();

    /**
     * Whether an errored last run ends this task instead of making it error.
     */
    protected abstract boolean treatErrorAsSuccess();

    @Override
    void subTaskFinished(Task subTask, TaskState subTaskState) {
        if (isFinished()) {
            return;
        }
        outputContext.putAll(subTask.getOutputContext());
        if (subTaskState == TaskState.Cancelled) {
            setState(TaskState.Cancelled);
        } else if (shouldIterate(subTaskState)) {
            transformInputContextForNextIteration();
            if (!isFinished()) {
                subTask.resetForNextIteration();
                startSubTask(subTask);
            }
        } else if (subTaskState == TaskState.Errored && !treatErrorAsSuccess()) {
            linkChildErrorsToParentTaskErrors(subTask, this);
            setState(TaskState.Errored);
        } else {
            setState(TaskState.Ended);
        }
    }
}
