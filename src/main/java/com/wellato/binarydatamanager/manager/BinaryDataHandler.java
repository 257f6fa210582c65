/*
 * Provides empty handlers for delete completion, file path lookup, task creation, and download
 * pause, completion and cancellation. Each method ignores its arguments, so a subclass must
 * override the matching method to act on any of these events.
 */
package com.wellato.binarydatamanager.manager;

import java.util.HashMap;

public class BinaryDataHandler {
    public void onBinaryDeleteComplete(boolean isDelete, HashMap<String, Object> context, HashMap<String, Object> tasks) {

    }

    public void onFilePathReceived(boolean isExist, String filePath, HashMap<String, Object> context) {

    }

    public void onCreateTask(String taskId, boolean isCreate, HashMap<String, Object> context) {

    }

    public void onDownloadPaused(String taskId, boolean isPause, HashMap<String, Object> context, HashMap<String, Object> metadata) {

    }

    public void onDownloadComplete(String taskId, boolean isSuccess, String filePath, HashMap<String, Object> context) {

    }

    public void onDownloadCancelled(String taskId, boolean isCancelled, HashMap<String, Object> context) {

    }
}
