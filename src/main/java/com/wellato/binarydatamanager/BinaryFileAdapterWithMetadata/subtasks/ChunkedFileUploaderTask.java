/*
 * Repeats ChunkUploaderTask, the child task built in the constructor, until it reports the last
 * chunk. shouldIterate reads isLastChunk from the output context.
 * transformInputContextForNextIteration copies bytesOffset from the output context back to the
 * input context, which is where ChunkUploaderTask looks for its starting offset.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.AbstractLoopingTask;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

public final class ChunkedFileUploaderTask extends AbstractLoopingTask {
    @Override
    protected boolean shouldIterate(TaskState taskState) {

        if (super.shouldIterate(taskState)) {

            boolean isLastChunk;
            try {
                // A missing isLastChunk stops the loop; only a value reading "true", ignoring
                // case, counts as the last chunk.
                isLastChunk = Boolean.parseBoolean(outputContext.get("isLastChunk").toString());
            } catch (Exception e) {
                return false;
            }

            return !isLastChunk;
        }
        return false;
    }

    @Override
    protected void transformInputContextForNextIteration() {
        // Without this copy every iteration would start again at offset 0.
        inputContext.put("bytesOffset", outputContext.get("bytesOffset"));
    }

    public ChunkedFileUploaderTask() throws TaskAlreadyStartedException, TooManySubTasksException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        super(new ChunkUploaderTask());
    }

    @Override
    protected boolean treatErrorAsSuccess() {
        return false;
    }
}
