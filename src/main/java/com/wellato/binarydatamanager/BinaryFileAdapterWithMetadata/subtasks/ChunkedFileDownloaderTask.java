/*
 * Fetches the file of exactly one binary record into the app's downloads directory, or reuses a
 * copy already stored there. execute unpacks the record, URL and options. When shouldDownloadFile
 * says so, it sends a streamed GET with this object as the callback; otherwise it ends at once
 * with the existing path. On an HTTP success, saveFile writes the response stream to the path from
 * getFilePath, and filePath and file_name go to the output context. fileName and context are set
 * by unpackInputContext, and getFilePath depends on both, so unpacking must come first.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks;

import android.content.Context;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ConversionUtils;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ChunkedFileDownloaderTask extends Task implements INetworkCallback {
    private String fileName = null;
    private HashMap<String, String> queryParams = null;
    private HashMap<String, String> headers = null;
    private HashMap<String, Object> options = null;
    private String url = null;
    private Context context = null;
    private String fileId;

    private void unpackInputContext() throws BinaryDataException {
        // The file id used in errors and in the URL is the parent task's name.
        fileId = this.getParentTask().getName();
        ArrayList<Map> records = (ArrayList<Map>) inputContext.get("records");
        // The record list must hold exactly one entry: none gives error 5004 and more than one
        // gives 5001.
        if(records.size() == 0)
        {
            throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys ", fileId);
        }
        if(records.size() > 1)
        {
            throw new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ", fileId);
        }

        Map<String, Object> fileRecord = records.get(0);
        fileName = fileRecord.get("file_name").toString();
        String customUrl = inputContext.get("url").toString();
        // The download URL comes from the record's download_template, the caller's url and the
        // file id.
        url = ResponseParser.extractFileOperationUrl(fileRecord.get("download_template").toString(), customUrl, fileId);

        context = (Context)inputContext.get("applicationContext");

        // File.getCanonicalPath resolves "..", so a file_name such as "../x" ends up outside the
        // downloads directory and is rejected with 5001.
        if (!isInsideDownloadsDirectory(getFilePath())) {
            throw new BinaryDataException(5001, "Binary record is in invalid state to perform the operation ", fileId);
        }

        if(inputContext.containsKey("queryParamsForDownload")){
            queryParams = ConversionUtils.getStringHashMapFromMap((Map)inputContext.get("queryParamsForDownload"));
        }

        if(queryParams == null){
            queryParams = new HashMap<String, String>();
        }

        // type=bytes is always set, replacing any caller-supplied value.
        queryParams.put("type", "bytes");

        // headers and options stay null when absent; shouldDownloadFile checks options for null.
        if (inputContext.containsKey("headers")) {
            headers = ConversionUtils.getStringHashMapFromMap((Map<String, Object>) inputContext.get("headers"));
        }

        if (inputContext.containsKey("options")) {
            options = ConversionUtils.getHashMapFromMap((Map)inputContext.get("options"));
        }

    }


    @Override
    public void execute() {



        try {

            unpackInputContext();

            if (shouldDownloadFile()) {


                Map networkOptions = CommonUtils.getNetworkOptions(inputContext);
                // Asks the network layer for a streamed response, which saveFile reads through
                // getResponseStream.
                networkOptions.put("streamResponse", true);
                KNYNetworkUtility.GET(url, queryParams, headers, this, networkOptions);
            } else {

                // An existing file is reused without any network call.
                outputContext.put("filePath", getFilePath());
                outputContext.put("file_name", fileName);

                setState(TaskState.Ended);
            }
        } catch (BinaryDataException e) {
            raiseError(e);
        } catch (Exception e){
            // Any other exception, such as one from a missing input key or a wrong cast, is
            // wrapped as error 6002.
            raiseError(new BinaryDataException(6002, "Download operation of binary failed ", e, fileId));
        }
    }

    @Override
    public void onNetworkResponseReceived(HashMap params, NetworkException exception) {

        if (exception != null) {
            raiseError(exception);
        } else {
            KNYHttpResponse httpResponse = (KNYHttpResponse) params.get("httpResponse");

            // A non-success HTTP status raises 6003 without reading the stream.
            if (ResponseParser.isHttpSuccess(httpResponse)) {
                try {
                    String filePath = saveFile(httpResponse.getResponseStream());

                    outputContext.put("filePath", filePath);
                    outputContext.put("file_name", fileName);

                    setState(TaskState.Ended);

                } catch (IOException e) {
                    // A write failure while saving the stream is reported as error 11001.
                    raiseError(new BinaryDataException(11001, "Chunk could not be saved", e, fileId));
                }


            } else {
                raiseError(new BinaryDataException(6003, "Network operation failed Unexpected opstatus", null));
            }
        }

    }

    /**
     * Overwrites any existing file and copies in blocks of up to 1 MiB. If read or write throws,
     * the streams are still closed here.
     */
    private String saveFile(InputStream inputStream) throws IOException {

        byte[] buffer = new byte[1048576];
        int bytesRead = 0;
        String filePath = getFilePath();

        try {
            OutputStream outputStream = new FileOutputStream(filePath, false);
            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    outputStream.flush();
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }

        return filePath;
    }


    /**
     * Builds /data/data/<package>/downloads/<fileName>, creating the directory on each call when
     * it is missing; the mkdirs result is not checked.
     */
    private String getFilePath(){
        String directoryPath = String.format("/data/data/%s/downloads/", context.getPackageName());
        File directory = new File(directoryPath);

        if (!directory.exists()) {
            BinaryLogger.logInfo("[BinaryDataManager - getDirectoryPath] Directory doesn't exist..creating..");
            directory.mkdirs();
        }

        return String.format("%s%s", directoryPath, fileName);
    }

    private boolean isInsideDownloadsDirectory(String filePath) {
        try {
            // The trailing separator makes the prefix test reject sibling directories such as
            // downloads2.
            String directoryPath = new File(String.format("/data/data/%s/downloads/", context.getPackageName())).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside the directory.
            return false;
        }
    }

    /**
     * Returns true when forceDownload parses as true, ignoring case, or when no file exists at the
     * target path; any exception from reading the option leaves it false.
     */
    private boolean shouldDownloadFile() {

        boolean shouldForceDownload = false;

        if(options != null && options.containsKey("forceDownload")){
            try {
                shouldForceDownload = Boolean.parseBoolean(options.get("forceDownload").toString());
            }catch (Exception e){
                // ignored
            }
        }

        if(!shouldForceDownload){
            // check if downloaded file already exists
            String filePath = getFilePath();
            if(!new File(filePath).exists()){
                shouldForceDownload = true;
                BinaryLogger.logDebug("forceDownload = false but File not found - hence need to download");
            }
        }

        return shouldForceDownload;
    }
}
