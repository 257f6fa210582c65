/*
 * Runs StatusCheckerTask repeatedly with a random, exponentially growing pause until pollingStatus
 * is true, the child errors or the retry limit is reached. retryIndex starts at 1, is raised by
 * one after each pause, and is passed to the child as currentIteration. The pause is a random
 * whole number of seconds below 2^retryIndex, taken before the increment.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.security.SecureRandom;

public class PollingTask extends AbstractLoopingTask {

    private int retryIndex = 1;
    /**
     * SecureRandom spreads the pauses so that clients do not all poll at the same moment.
     */
    private SecureRandom random = new SecureRandom();

    public PollingTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        super(new StatusCheckerTask());

    }

    @Override
    protected void transformInputContextForNextIteration() {
        exponentialBackoffDelay();

        retryIndex++;
        inputContext.put("currentIteration", retryIndex);
    }

    private void exponentialBackoffDelay() {
        // nextInt(1 << retryIndex) gives 0 to 2^retryIndex − 1, e.g. retryIndex 3 gives 0 to 7
        // seconds; the sleep blocks the calling thread.
        long millis = random.nextInt(1 << retryIndex) * 1000L;

        try {
            Thread.sleep(millis);//so we will not request statuses with the same time for all the clients
        } catch (InterruptedException ignored) {
            // Restoring the interrupt flag lets the caller still see the interruption, though the
            // pause is cut short.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected boolean shouldIterate(TaskState taskState) {

        // An errored child stops polling, whatever the base class decides.
        if (super.shouldIterate(taskState) && taskState != TaskState.Errored) {

            // check if polling is already done - no need to continue
            if (outputContext.get("pollingStatus").toString().equalsIgnoreCase(String.valueOf(true))) {
                return false;
            }

            // retryIndex is raised only in transformInputContextForNextIteration, so iteration
            // continues while it is 1 through 5.
            return retryIndex <= 5;
        }
        return false;
    }

    @Override
    protected boolean treatErrorAsSuccess() {
        return false;
    }

}
