/*
 * Uploads one chunk of a file or in-memory byte array as a multipart POST, then reports where the
 * next chunk starts. execute calls unpackInputContext to read the chunk at bytesOffset and fill
 * the fields. It then builds file_id and chunk_sequence query parameters and sends the bytes as a
 * single form-data part, with this object as the network callback. onNetworkResponseReceived
 * publishes isLastChunk, the advanced bytesOffset, commitUrl and file_id in the output context,
 * checks the JSON opstatus, fires progress callbacks and ends the task. The query parameters and
 * the response handling both read fields that only unpackInputContext sets, so it must run first.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import com.google.gson.Gson;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.OperationState;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.CallbackUtility;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChunkUploaderTask extends Task implements INetworkCallback {

    private String url = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, String> queryParams = null;
    private HashMap<String, Object> metadata = null;
    private HashMap<String, Object> options = null;
    private HashMap<String, Object> fileMap = null;
    /**
     * Holds the start of the chunk while it is being read, then the offset just past it, which
     * becomes the next iteration's bytesOffset.
     */
    private long byteOffset = 0;
    /**
     * The default of 1048576 bytes is always replaced by options.chunkSize in unpackInputContext.
     */
    private int chunkSize = 1048576;
    private long bytesUploadedTillNow;
    private long totalFileSize;
    private byte[] dataBytes = null;
    private BinaryCallback binaryCallback = null;
    private boolean isLastChunk = false;
    /**
     * Chunk numbers are 1-based and derived from the offset, not counted across iterations.
     */
    private int chunkId = 0;
    private String fileId = null;

    /**
     * A missing url, file_id or options.chunkSize key makes toString or parseInt throw, and
     * execute reports that as an upload error; an IOException from the file read takes the same
     * path.
     */
    private void unpackInputContext() throws IOException {
        // parse input information
        url = inputContext.get("url").toString();
        headers = ConversionUtils.getStringHashMapFromMap((Map) inputContext.get("headers"));
        // POST calls to upload should not have header of 'content-type'
        headers.remove("Content-Type");
        metadata = ConversionUtils.getHashMapFromMap((Map) inputContext.get("metadata"));
        fileId = inputContext.get("file_id").toString();
        // file_id is copied into metadata because generateQueryParamsForCurrentChunk reads it from
        // there.
        metadata.put("file_id", fileId);

        options = ConversionUtils.getHashMapFromMap((Map) inputContext.get("options"));

        fileMap = ConversionUtils.getHashMapFromMap((Map) inputContext.get("file"));

        if (inputContext.containsKey("Callback")) {
            binaryCallback = (BinaryCallback) inputContext.get("Callback");
        }


        if (inputContext.containsKey("bytesOffset")) {
            // The first iteration has no bytesOffset and starts at 0; later iterations receive the
            // value this task published.
            byteOffset = Long.parseLong(inputContext.get("bytesOffset").toString());
        }

        chunkSize = Integer.parseInt(options.get("chunkSize").toString());

        // calculate current chunkId
        chunkId = (int) (byteOffset / chunkSize) + 1;

        if (fileMap.containsKey("filePath")) {
            // handle uploads from file
            RandomAccessFile randomAccessFile = new RandomAccessFile(fileMap.get("filePath").toString(), "r");
            totalFileSize = randomAccessFile.length();


            // A file no larger than one chunk is read whole from position 0 and marked as the last
            // chunk, without advancing byteOffset.
            if (totalFileSize <= chunkSize) {
                dataBytes = new byte[(int) totalFileSize];
                randomAccessFile.readFully(dataBytes);
                isLastChunk = true;
            } else {
                // Example: a 2621440-byte file at offset 2097152 leaves 524288 bytes, so the final
                // chunk is 524288 bytes rather than a full 1048576.
                long remainingBytesToUpload = totalFileSize - byteOffset;
                int currentChunkSize = (int) Math.min(chunkSize, remainingBytesToUpload);
                dataBytes = new byte[currentChunkSize];
                randomAccessFile.seek(byteOffset);
                randomAccessFile.readFully(dataBytes, 0, currentChunkSize);

                // The chunk is last when a full chunk from this offset would reach the end, e.g.
                // 2097152 + 1048576 = 3145728 >= 2621440.
                if (byteOffset + chunkSize < totalFileSize) {
                    isLastChunk = false;
                } else {
                    isLastChunk = true;
                }

                // Advancing by the bytes actually read keeps the published offset exact even for a
                // short final chunk.
                byteOffset += currentChunkSize;
            }

            randomAccessFile.close();
        } else {
            // handle uploads from raw bytes
            byte[] dataBytesArray = (byte[]) fileMap.get("rawBytes");

            // The offsets are cast to int here because array indexes are int.
            totalFileSize = dataBytesArray.length;

            // calculate chunk
            int remainingBytesToUpload = (int) (totalFileSize - byteOffset);
            int currentChunkSize = Math.min(chunkSize, remainingBytesToUpload);
            dataBytes = new byte[currentChunkSize];

            // retrieve current chunk bytes
            dataBytes = Arrays.copyOfRange(dataBytesArray, (int) byteOffset, (int) byteOffset + currentChunkSize);


            // Uses the same last-chunk rule as the file branch, so both sources stop at the same
            // point.
            if (byteOffset + chunkSize < totalFileSize) {
                isLastChunk = false;
            } else {
                isLastChunk = true;
            }

            byteOffset += currentChunkSize;
        }
    }

    /**
     * A fresh map is built for each chunk; file_namespace and security_key are sent only when
     * metadata has them.
     */
    private void generateQueryParamsForCurrentChunk() {
        queryParams = new HashMap<String, String>();
        queryParams.put("file_id", metadata.get("file_id").toString());
        queryParams.put("chunk_sequence", String.valueOf(chunkId));
        if(metadata.containsKey("file_namespace")){
            queryParams.put("file_namespace", metadata.get("file_namespace").toString());
        }
        if (metadata.containsKey("security_key")) {
            queryParams.put("security_key", metadata.get("security_key").toString());
        }

    }


    @Override
    public void execute() {

        /*
         * Procedure
         * 1. unpack input information
         * 2. populate query params and body parts for this current chunk
         * 3. make network call to upload current chunk
         *
         * */

        try {

            // 1. unpack input
            unpackInputContext();

            // 2. populate query params and body parts
            generateQueryParamsForCurrentChunk();

            // The multipart body is a map whose "parts" entry lists parts, each part being a list
            // of header maps followed by a map holding the bytes under "partContent".
            Map<String, Object> multipart = new HashMap<String, Object>();
            List<List> parts = new ArrayList<List>();
            List<Map> headerAndBody = new ArrayList<Map>();

            // Set 'Content-Disposition' header
            Map<String, Object> contentHeader = new LinkedHashMap<String, Object>(1);

            // The form field is named "data" and the filename comes from metadata.file_name; a
            // missing file_name throws and is reported as error 6006.
            contentHeader.put("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", "data", metadata.get("file_name").toString()));

            Map<String, Object> contentHeaderForFileContentType = new LinkedHashMap<String, Object>(1);
            contentHeaderForFileContentType.put("Content-Type", "application/octet-stream");

            Map<String, Object> content = new LinkedHashMap<String, Object>(1);
            content.put("partContent", dataBytes);

            headerAndBody.add(contentHeader);
            headerAndBody.add(contentHeaderForFileContentType);
            headerAndBody.add(content);

            parts.add(headerAndBody);
            multipart.put("parts", parts);

            // 3. send network call
            KNYNetworkUtility.POST(url, queryParams, headers, KNYRequestContentType.KNYRequestContentTypeMultipart, multipart, this, CommonUtils.getNetworkOptions(inputContext));

        } catch (Exception e) {
            /*
             * CatchBlock
             * 1. make error callback with appropriate message & generate BinaryDataException
             * 2. raiseError
             * */

            if (e instanceof BinaryDataException) {
                // A BinaryDataException is reported and raised as it is.
                CallbackUtility.executeFailureCallback(binaryCallback, e, "Unexpected exception");
                raiseError(e);
            } else {
                // Any other exception is wrapped as error 6006 with fileId, which is still null if
                // the failure came before file_id was read.
                BinaryDataException binaryDataException = new BinaryDataException(6006, "Upload error", e, fileId);
                CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Unexpected exception");
                raiseError(binaryDataException);
            }
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap params, NetworkException exception) {

        /*
         * Procedure
         * 1. populate output context for isLastChunk, bytesOffset and commitUrl
         * 2. validate if current chunk has been uploaded successfully
         * 3. populate output information for progressCallback to be used by task wrapping in loop
         *
         *
         * */

        if (exception != null) {

            // 1. make failure callback with appropriate message & respond with error
            CallbackUtility.executeFailureCallback(binaryCallback, exception, "Error in MetadataCreatorTask");
            // The network exception goes to the failure callback and is raised unchanged.
            raiseError(exception);

        } else {

            // 1. populate output context for loop to decide further behaviour
            outputContext.put("isLastChunk", isLastChunk);
            // Both values are published before the body is parsed, so the looping parent sees them
            // even when this chunk fails.
            outputContext.put("bytesOffset", byteOffset);

            // commitUrl is passed through from the input untouched.
            outputContext.put("commitUrl", inputContext.get("commitUrl"));
            outputContext.put("file_id", fileId);

            KNYHttpResponse httpResponse = (KNYHttpResponse) params.get("httpResponse");
            // new String(byte[]) decodes the body with the platform default charset.
            String responseBody = new String(httpResponse.getBody());
            Gson gson = new Gson();
            HashMap<String, Object> responseMap;
            try {
                // Gson maps a JSON object into a HashMap, with numbers as Double.
                responseMap = gson.fromJson(responseBody, HashMap.class);
            } catch (Exception e) {
                BinaryDataException binaryDataException = new BinaryDataException(6006, "Upload error", e, fileId);
                CallbackUtility.executeFailureCallback(binaryCallback, binaryDataException, "Unexpected exception");
                raiseError(binaryDataException);
                // Returning here keeps the task from also being marked Ended after the error.
                return;
            }


            // 2. check if current chunk upload was successful
            if (ResponseParser.isValidOpStatus(responseMap)) {

                // The cast to long comes before the multiply, so large chunk numbers cannot
                // overflow int; e.g. chunkId 3, chunkSize 1048576 and a 524288-byte chunk give 2 ×
                // 1048576 + 524288 = 2621440.
                bytesUploadedTillNow = (long) (chunkId - 1) * chunkSize + dataBytes.length;

                // 3. populate output information for progressCallback
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("chunkSize", chunkSize);
                map.put("chunkId", chunkId);
                map.put("bytesUploadedTillNow", bytesUploadedTillNow);
                map.put("totalBytesToUpload", totalFileSize);
                map.put("isLastChunk", isLastChunk);

                // UploadInProgress fires once per successful chunk, and UploadEnded follows only
                // after the last one.
                CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadInProgress, map);

                if (isLastChunk) {
                    // 4. execute progress callback to indicate upload is complete if the current chunk is last chunk
                    CallbackUtility.executeProgressCallback(binaryCallback, OperationState.UploadEnded, null);
                }

                // 5. end current task
                setState(TaskState.Ended);
            } else {
                // 6. raise error to indicate failure of current chunk upload

                CallbackUtility.executeFailureCallback(binaryCallback, outputContext, "Failure callback not defined");
                // When the opstatus is rejected, the failure callback receives the whole output
                // context, and the raised error 6003 carries no fileId.
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }
    }
}
