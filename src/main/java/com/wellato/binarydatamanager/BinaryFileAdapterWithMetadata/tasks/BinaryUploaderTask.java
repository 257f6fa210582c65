/*
 * Builds an upload as three subtasks run in a fixed chain. A first stage chosen by the constructor
 * flag runs first, then ChunkedFileUploaderTask, then UploadCommitterTask. All wiring happens in
 * the constructor, so any framework exception from adding subtasks or dependencies is thrown from
 * there and no task is returned.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.ChunkedFileUploaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.FileMetadataCreatorTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.UploadCommitterTask;

public final class BinaryUploaderTask extends Task {
    private Task urlExtractorTask;
    private Task dataUploaderTask;
    private Task uploadCommitterTask;

  public BinaryUploaderTask(boolean isBinaryTaskList) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
    setupSubtasks(isBinaryTaskList);
  }

  private void setupSubtasks(boolean isBinaryTaskList) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
    // The flag only swaps the first stage, between BinaryListTask built with false and
    // FileMetadataCreatorTask. The two later stages are the same either way.
    if(isBinaryTaskList) {
      urlExtractorTask = new BinaryListTask(false);
    } else {
      urlExtractorTask = new FileMetadataCreatorTask();
    }
    dataUploaderTask = new ChunkedFileUploaderTask();
    uploadCommitterTask = new UploadCommitterTask();

    // Each subtask is registered before addDependencyBetween names it in the two calls that
    // follow.
    addSubTask(urlExtractorTask);
		addSubTask(dataUploaderTask);
		addSubTask(uploadCommitterTask);
    addDependencyBetween(urlExtractorTask, dataUploaderTask); // data upload is dependent on URL extraction
    addDependencyBetween(dataUploaderTask, uploadCommitterTask); // commit operation is dependent on data upload
  }

}
