package com.wellato.binarydatamanager.uploadHandlers;

import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * Task that uploads the bytes to the backend an upload template describes: parseTemplate reads the
 * template, uploadToBackend sends the bytes.
 */
public abstract class AbstractBackendUploadHandlerTask extends Task {

    public AbstractBackendUploadHandlerTask(String taskName) {
        super(taskName);
    }

    public abstract void parseTemplate(String uploadSpecification, HashMap<String, Object> uploadParams) throws BinaryDataException;

    public abstract void uploadToBackend(String fileName, byte[] fileBytes) throws BinaryDataException;
}
