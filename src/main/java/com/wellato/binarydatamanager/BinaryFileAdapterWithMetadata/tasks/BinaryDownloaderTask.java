/*
 * Downloads a binary by running two subtasks in order: a BinaryListTask without callbacks finds
 * the File record, and a ChunkedFileDownloaderTask fetches the data. All wiring happens in the
 * constructor, and this task adds no execute logic of its own.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.ChunkedFileDownloaderTask;

public final class BinaryDownloaderTask extends Task {

    public BinaryDownloaderTask(String taskName) throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {
        super(taskName);
        setupSubtasks();
    }

    private void setupSubtasks() throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, InvalidSubtaskException, CyclicParentChildHierarchyException {

        BinaryListTask binaryListTask = new BinaryListTask(false);
        ChunkedFileDownloaderTask downloader = new ChunkedFileDownloaderTask();

        this.addSubTask(binaryListTask);
        this.addSubTask(downloader);
        // The downloader is made dependent on the list task, so it starts only after the listing
        // has finished.
        this.addDependencyBetween(binaryListTask, downloader);
    }
}
