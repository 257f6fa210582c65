package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;

/**
 * Receiver for the progress and outcome of one binary upload; every method also gets the upload's
 * context map.
 */
public interface IBinaryUploadCallbacks {

    public void onBytesUploadStarted(String binaryOperationDetails, HashMap<String, Object> context);

    public void onByteChunkUploadCompleted(String binaryOperationDetails, String commitPartId, HashMap<String, Object> context);

    public void onBytesUploadCompleted(String binaryOperationDetails, String fileDetails, HashMap<String, Object> context);

    /**
     * httpResponse is null when the upload failed before a response was received.
     */
    public void onUploadFailure(String binaryOperationDetails, BinaryDataException exception, KNYHttpResponse httpResponse, HashMap<String, Object> context);
}
