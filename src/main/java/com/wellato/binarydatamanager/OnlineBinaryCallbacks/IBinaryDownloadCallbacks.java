/*
 * Callbacks that a binary download reports through: start, each finished chunk with its size and
 * percentage, a streamed chunk, completion with a file ID, and failure with a BinaryDataException.
 * Every method receives the operation's details string and a details map.
 */
package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;

public interface IBinaryDownloadCallbacks {
    
    public void onFileDownloadStarted(String binaryOperationDetails, HashMap<String, Object> details);
    
    public void onFileDownloadCompleted(String binaryOperationDetails, String fileID, HashMap<String, Object> details);
    
    /**
     * percentageCompletion is declared final, so an implementation cannot reassign that parameter
     * inside its body.
     */
    public void onChunkDownloadCompleted(String binaryOperationDetails, int chunkSize, final int percentageCompletion, HashMap<String, Object> details);
    
    public void onStreamDownloadCompleted(String binaryOperationDetails, Chunk chunk, HashMap<String, Object> details);
    
    public void onDownloadFailure(String binaryOperationDetails, BinaryDataException exception, HashMap<String, Object> details);
    
}
