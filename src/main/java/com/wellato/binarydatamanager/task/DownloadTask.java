/*
 * execute reads the input context and sends the first ranged request. After that, each network
 * response writes or streams its chunk, advances offset and either sends the next request or ends
 * the task. offset is the state carried from one response to the next request, and every request
 * comes from the callback of the previous one, so only one request is in flight at a time. The
 * server's Content-Range start overrides the local offset. Any failure is raised as an error
 * carrying the blob ID.
 */
package com.wellato.binarydatamanager.task;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads one binary with ranged GET requests of DEFAULT_CHUNK_SIZE bytes ("Range:
 * bytes=start-end", answered with 206 and a Content-Range naming the total size; a 200 answer is
 * the whole file). Each chunk is appended to "FilePath", or, when "Streaming" is true, handed to
 * onStreamDownloadCompleted instead. The download starts at "TotalBytesDownloaded" when that is
 * given, which is how a paused download resumes. Output: "FilePath" (file downloads) and
 * "TotalBytesDownloaded".
 */
public class DownloadTask extends Task implements INetworkCallback {

    /**
     * Groups are first byte, last byte and total size; for example, "bytes 0-1023/5000" gives
     * offset 0 and total 5000.
     */
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-(\\d+)/(\\d+)");

    private String url;
    private HashMap<String, String> headers;
    private String blobId;
    private String filePath;
    private boolean streaming;
    private IBinaryDownloadCallbacks callbacks;
    private HashMap<String, Object> context;
    /**
     * The next byte to request; after each response it becomes the chunk's start plus the body's
     * length.
     */
    private long offset;
    /**
     * Volatile because cancel runs on the caller's thread while responses arrive on the network
     * thread.
     */
    private volatile boolean cancelled;

    public DownloadTask(String blobId) {
        // The blob ID is the task's name; a "BlobID" input replaces it when execution starts.
        super(blobId);
        this.blobId = blobId;
    }

    private void unpackInputContext() {
        url = String.valueOf(inputContext.get("URL"));
        headers = new HashMap<>();
        if (inputContext.get("headers") instanceof Map) {
            headers.putAll((Map<String, String>) inputContext.get("headers"));
        }
        if (inputContext.containsKey("BlobID")) {
            blobId = String.valueOf(inputContext.get("BlobID"));
        }
        // Stays null for streaming downloads, which never write a file.
        filePath = (String) inputContext.get("FilePath");
        streaming = Boolean.TRUE.equals(inputContext.get("Streaming"));
        callbacks = (IBinaryDownloadCallbacks) inputContext.get("BinaryDownloadCallbacks");
        context = (HashMap<String, Object>) inputContext.get("Context");
        offset = 0;
        if (inputContext.get("TotalBytesDownloaded") != null) {
            // A negative value is clamped to 0. A non-numeric value throws, and execute reports
            // that as 6002.
            offset = Math.max(0, Long.parseLong(String.valueOf(inputContext.get("TotalBytesDownloaded"))));
        }
    }

    @Override
    public void execute() {
        try {
            unpackInputContext();
            requestNextChunk();
        } catch (Exception e) {
            raiseError(new BinaryDataException(6002, "Download operation of binary failed ", e, blobId));
        }
    }

    /**
     * A cancelled task sends no further requests; the bytes written so far stay in the file.
     */
    @Override
    public boolean cancel() throws TaskCannotCancelException, TaskCancellationInProgressException {
        cancelled = true;
        return super.cancel();
    }

    private void requestNextChunk() {
        HashMap<String, String> requestHeaders = new HashMap<>(headers);
        // The range end is inclusive, so a request asks for DEFAULT_CHUNK_SIZE bytes, from offset
        // to offset + DEFAULT_CHUNK_SIZE - 1.
        requestHeaders.put("Range", String.format("bytes=%d-%d", offset,
                offset + BinaryDataManagerConstants.DEFAULT_CHUNK_SIZE - 1));
        BinaryLogger.logDebug("[DownloadTask] " + blobId + " requesting " + requestHeaders.get("Range") + " from " + url);
        KNYNetworkUtility.GET(url, null, requestHeaders, this, CommonUtils.getNetworkOptions(inputContext));
    }

    @Override
    public void onNetworkResponseReceived(HashMap response, NetworkException exception) {
        // After cancel, a response is dropped without any state change, error or file write.
        if (cancelled) {
            return;
        }
        if (exception != null) {
            raiseError(exception);
            return;
        }
        try {
            KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
            byte[] body = httpResponse.getBody() == null ? new byte[0] : httpResponse.getBody();
            long total;
            if (httpResponse.getStatusCode() == 206) {
                Matcher range = CONTENT_RANGE.matcher(String.valueOf(getHeader(httpResponse, "Content-Range")));
                if (!range.find()) {
                    throw new BinaryDataException(6004, "Content-Range not received", blobId);
                }
                // The chunk is placed where the server says it starts, not where it was requested.
                offset = Long.parseLong(range.group(1));
                total = Long.parseLong(range.group(3));
            } else if (httpResponse.getStatusCode() == 200) {
                // A 200 answer is taken as the whole file: total is the body length, so offset
                // reaches total and the task ends after this one response.
                offset = 0;
                total = body.length;
            } else {
                throw new BinaryDataException(6019, "Unexpected HTTP response code : " + httpResponse.getStatusCode(), blobId);
            }
            // An empty body is accepted only when nothing remains, for example a zero-length file
            // answered with 200, where total is 0.
            if (body.length == 0 && offset < total) {
                throw new BinaryDataException(6014, "Empty body received", blobId);
            }

            Chunk chunk = new Chunk(body, (int) offset, (int) (offset + body.length - 1), (int) total);
            if (streaming) {
                if (callbacks != null) {
                    callbacks.onStreamDownloadCompleted(blobId, chunk, context);
                }
            } else if (body.length > 0) {
                FileHandler fileHandler = new FileHandler(filePath);
                fileHandler.setDataToBeWritten(chunk);
                fileHandler.writeToTheFile();
            }
            // offset now counts every byte received, and the output always shows the latest count.
            offset += body.length;
            outputContext.put("TotalBytesDownloaded", offset);
            if (!streaming && callbacks != null) {
                // For example, 2500 of 10000 bytes gives 25. A total of 0 gives 100, which avoids
                // dividing by zero.
                int percentage = total == 0 ? 100 : (int) (offset * 100 / total);
                callbacks.onChunkDownloadCompleted(blobId, body.length, percentage, context);
            }

            // Reaching the total ends the task. Otherwise the next request is sent from this
            // callback, unless a cancel came in meanwhile.
            if (offset >= total) {
                if (!streaming) {
                    outputContext.put("FilePath", filePath);
                }
                setState(TaskState.Ended);
            } else if (!cancelled) {
                requestNextChunk();
            }
        } catch (BinaryDataException e) {
            raiseError(e);
        } catch (IOException e) {
            raiseError(new BinaryDataException(11001, "Chunk could not be saved", e, blobId));
        } catch (Exception e) {
            raiseError(new BinaryDataException(6002, "Download operation of binary failed ", e, blobId));
        }
    }

    /**
     * Header names match without regard to case and the first value wins. An absent header gives
     * null, which the caller turns into "null"; that never matches CONTENT_RANGE, so the result is
     * 6004.
     */
    private static String getHeader(KNYHttpResponse httpResponse, String name) {
        if (httpResponse.getHeaders() == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> header : httpResponse.getHeaders().entrySet()) {
            if (name.equalsIgnoreCase(header.getKey()) && header.getValue() != null && !header.getValue().isEmpty()) {
                return header.getValue().get(0);
            }
        }
        return null;
    }
}
