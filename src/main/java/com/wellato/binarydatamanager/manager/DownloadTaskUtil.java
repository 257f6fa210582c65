/*
 * Links rows of an app table to binary metadata rows in konysyncBLOBSTOREMANAGER through a
 * "blobref_<column>" column, and manages those metadata rows for downloads and deletes. getBlobRef
 * resolves the link to one of three cases: -1 when no row matches the primary-key condition, 0
 * when the reference is empty, or the metadata id. Each public method branches on that value: it
 * creates and links a new metadata row, reads the stored file path, checks the state before a
 * download, or marks the binary for deletion. Every query goes through SQLiteUtil for one tenant
 * id, and SQL or IO failures come back as BinaryDataException with numeric codes.
 */
package com.wellato.binarydatamanager.manager;

import android.content.Context;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.FileHandler;
import com.wellato.binarydatamanager.util.SQLiteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadTaskUtil {

    /**
     * Builds an "id = blobID" condition for the metadata table. Any BinaryDataException from the
     * query is wrapped again as code 7001 and carries the blob id. When no row matches, the caller
     * gets an empty map, not an exception.
     */
    public static HashMap<String, String> getMetadataForBinaryDownload(Context appContext, String tenantID, String blobID) throws BinaryDataException {
        try {
            HashMap<String, String> tableCondition = new HashMap<>();
            tableCondition.put("id", blobID);
            return getBinaryMetadata(appContext, tenantID, tableCondition);
        } catch (BinaryDataException e) {
            BinaryDataException binaryException = new BinaryDataException(7001, "Binary operation failed due to SQL query ", e, blobID);
            throw binaryException;
        }
    }

    /**
     * Uses only the first matching row and stores every value as a string. String.valueOf turns a
     * null column into the text "null". TotalBytesDownloaded is not read from the database: it is
     * the current size of the file at the stored path. An empty map means no metadata row exists,
     * and callers test for that with containsKey.
     */
    private static HashMap<String, String> getBinaryMetadata(Context appContext, String tenantId, HashMap<String, String> tableCondition) throws BinaryDataException {
        HashMap<String, String> metaData = new HashMap<>();
        List<HashMap<String, Object>> queryData = SQLiteUtil.queryData(appContext, tenantId, "konysyncBLOBSTOREMANAGER", null, tableCondition);
        if (queryData != null && queryData.size() > 0) {
            metaData.put("FilePath", String.valueOf(queryData.get(0).get("localPath")));
            metaData.put("FileSize", String.valueOf(queryData.get(0).get("size")));
            metaData.put("state", String.valueOf(queryData.get(0).get("state")));
            String filePath = metaData.get("FilePath");
            FileHandler fileHandler = new FileHandler(filePath);
            long totalBytesDownloaded = fileHandler.getFileSize();
            // A size of -1 is only logged and is still stored as "-1", so readers must handle that
            // value themselves.
            if (totalBytesDownloaded == -1) {
                BinaryLogger.logWarning("[DownloadTaskUtil getBinaryMetadata] totalBytesDownloaded is -1");
            }
            metaData.put("TotalBytesDownloaded", String.valueOf(totalBytesDownloaded));
        }
        return metaData;
    }

    /**
     * Unlinks in two steps. First it sets blobref_<column> to NULL on every row in tableName that
     * points at blobID. Only if that update succeeds does it delete the metadata row, and it
     * returns the result of that delete. getBlobRef reads both a null value and the text NULL as
     * 0, so the app rows read as unlinked afterwards.
     */
    public static boolean clearBinaryMetadata(Context appContext, String tenantID, String tableName, String columnName, String blobID) throws BinaryDataException {
        HashMap<String, String> tableCondition = new HashMap<>();
        tableCondition.put(String.format("blobref_%s", columnName), blobID);
        HashMap<String, String> columnValue = new HashMap<>();
        columnValue.put(String.format("blobref_%s", columnName), "NULL");
        boolean result = SQLiteUtil.executeUpdateStatement(appContext, tenantID, tableName, columnValue,
                tableCondition);
        if (!result) {
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", blobID);
        }
        tableCondition = new HashMap<>();
        tableCondition.put("id", blobID);
        return SQLiteUtil.executeDeleteStatement(appContext, tenantID, "konysyncBLOBSTOREMANAGER", tableCondition);
    }

    /**
     * Returns the stored local path only when the row exists, is linked, and is in FILE_AVAILABLE,
     * UPLOAD_ACCEPTED or UPLOAD_IN_PROGRESS. A missing row throws 5004 and an unlinked row throws
     * 5001. Any other state also throws 5001, with the raw state text in the message.
     */
    public static String getFilePathForBinary(Context appContext, String tenantID, String tableName, String columnName, HashMap<String, String> tableConditionMap)
            throws BinaryDataException {
        long blobRef = getBlobRef(appContext, tenantID, tableName, columnName, tableConditionMap);
        BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobRef received " + blobRef);
        if (blobRef == -1) {
            BinaryLogger.logError("[DownloadTaskUtil getFilePathForBinary] blobref = -1 throwing exception record doesn't exist");
            throw new BinaryDataException(5004, String.format
                    ("%s - %s", "Binary record doesn't exist for the given primary keys ", tableConditionMap), null);
        } else if (blobRef == 0) {
            BinaryLogger.logError("[DownloadTaskUtil getFilePathForBinary] blobref = 0 throwing exception binary not downloaded");
            throw new BinaryDataException(5001, String.format("%s %s", "Binary record is in invalid state to perform the operation ", "Binary File Not Downloaded."), String.valueOf(blobRef));
        } else {
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] blobref = " + blobRef + " Checking " + "konysyncBLOBSTOREMANAGER");
            // If no metadata row has this id, the map comes back empty. The containsKey check
            // below then fails, and 5001 is thrown with a null state.
            HashMap<String, String> binaryMeta = getMetadataForBinaryDownload(appContext, tenantID, String.valueOf(blobRef));
            BinaryLogger.logDebug("[DownloadTaskUtil getFilePathForBinary] binaryMeta received for blobref " + blobRef + " is " + binaryMeta);
            if (binaryMeta.containsKey("FilePath") &&
                    binaryMeta.containsKey("state")) {
                int state = Integer.parseInt(binaryMeta.get("state"));
                if (state == BinaryDataManagerConstants.FILE_AVAILABLE || state == BinaryDataManagerConstants.UPLOAD_ACCEPTED
                        || state == BinaryDataManagerConstants.UPLOAD_IN_PROGRESS)
                    return binaryMeta.get("FilePath");
            }
            // Reached both when the metadata row is missing and when the state is not one of the
            // three readable states.
            throw new BinaryDataException(5001, String.format("%s %s",
                    "Binary record is in invalid state to perform the operation ",
                    binaryMeta.get("state")), String.valueOf(blobRef));
        }
    }

    /**
     * Returns the blob id that a download should use, or null when no app row matches
     * tableConditionMap. An unlinked row gets a new metadata row in DOWNLOAD_NOT_STARTED, and that
     * id is written into the row before it is returned. For a linked row the stored state is
     * checked first. Example: blobref_photo holds 42 and its metadata state is FILE_AVAILABLE, so
     * 5002 is thrown with the message "...for id 42".
     */
    public static String checkAndCreateDownloadTask(Context applicationContext, String tenantID, String tableName, String columnName,
                                                    HashMap<String, String> tableConditionMap) throws BinaryDataException {
        long blobID = getBlobRef(applicationContext, tenantID, tableName, columnName, tableConditionMap);
        String blobId;
        if (blobID == -1) {
            BinaryLogger.logWarning("[DownloadTaskUtil checkAndCreateDownloadTask] Record doesn't exist in " + tableName + " with pkTable " + tableConditionMap);
            return null;
        } else if (blobID == 0) {
            // The code treats a returned id of -1 as a failed insert.
            blobID = createBinaryRecord(applicationContext, tenantID, tableName, columnName, BinaryDataManagerConstants.DOWNLOAD_NOT_STARTED);
            blobId = String.valueOf(blobID);
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] blobId generated " + blobId);
            if (blobID == -1) {
                BinaryLogger.logError("[DownloadTaskUtil checkAndCreateDownloadTask] Error in creating record");
                throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", "");
            } else {
                // The link is written only after the insert has produced a valid id, so the app
                // row never points at id -1.
                boolean result = updateTableWithBlobRef(applicationContext, tenantID, tableName, columnName, blobID, tableConditionMap);
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] update table "
                        + tableName + " with blobReference result " + result);
                if (!result) {
                    BinaryLogger.logError("[DownloadTaskUtil checkAndCreateDownloadTask] update table "
                            + tableName + " with blobReference result " + result + " failed ");
                    throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", "");
                }
            }
        } else {
            blobId = String.valueOf(blobID);
            HashMap<String, String> tableCondition = new HashMap<>();
            tableCondition.put("id", blobId);
            // getBinaryState returns -1 when the metadata row is gone. That case is only logged,
            // and the existing id is still returned below.
            int state = getBinaryState(applicationContext, tenantID, tableCondition);
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndCreateDownloadTask] state for binary record is "
                    + BinaryDataManagerConstants.states.get(state));
            // States left out of this list, such as DOWNLOAD_NOT_STARTED, let the download go
            // ahead with the existing id.
            if (state == -1) {
                BinaryLogger.logWarning("[DownloadTaskUtil checkAndCreateDownloadTask] state is -1 for blob record " + blobID);
            } else if (state == BinaryDataManagerConstants.FILE_AVAILABLE || state == BinaryDataManagerConstants.DOWNLOAD_STARTED
                    || state == BinaryDataManagerConstants.UPLOAD_IN_PROGRESS || state == BinaryDataManagerConstants.DELETE_IN_PROGRESS
                    || state == BinaryDataManagerConstants.UPLOAD_ACCEPTED ||
                    state == BinaryDataManagerConstants.DELETE_ACCEPTED) {
                throw new BinaryDataException(5002,
                        String.format("%s %s for id %s",
                                "Binary record can't be downloaded in the state ",
                                BinaryDataManagerConstants.states.get(state), blobId), blobId);
            }
        }
        return blobId;
    }

    /**
     * Updates the given columns on the metadata row with this id. A failed update throws 7001, so
     * any value this method does return is true.
     */
    public static boolean updateBinaryMetadata(Context applicationContext,
                                               String TENANT_ID,
                                               String blobId, HashMap<String, String> columnValueMap) throws BinaryDataException {
        HashMap<String, String> tableCondition = new HashMap<>();
        tableCondition.put("id", blobId);
        boolean result = SQLiteUtil.executeUpdateStatement(applicationContext, TENANT_ID,
                "konysyncBLOBSTOREMANAGER", columnValueMap,
                tableCondition);
        if (!result) {
            BinaryLogger.logError("[DownloadTaskUtil checkAndCreateDownloadTask] Failed ");
            throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", null);
        }
        return result;

    }

    /**
     * Fetches only the state column of the first row that matches. It returns -1 when no row
     * matches, so callers can tell "no metadata" apart from a real state value.
     */
    private static int getBinaryState(Context appContext, String TENANT_ID, HashMap<String, String> tableCondition) throws BinaryDataException {
        List<String> columns = new ArrayList<>(1);
        columns.add("state");
        List<HashMap<String, Object>> state = SQLiteUtil.queryData(appContext, TENANT_ID, "konysyncBLOBSTOREMANAGER", columns, tableCondition);
        if (state != null && state.size() > 0)
            return Integer.parseInt((state.get(0).get("state")).toString());
        return -1;
    }

    /**
     * Inserts a fresh metadata row for the given table, column and state, with size 0 and an empty
     * local path. It returns the id SQLiteUtil gives back, and callers treat -1 as a failure.
     */
    private static long createBinaryRecord(Context applicationContext, String TENANT_ID, String tableName, String columnName, int state) {
        HashMap<String, String> tableDetails = new HashMap<>();
        tableDetails.put("tableName", tableName);
        tableDetails.put("columnName", columnName);
        tableDetails.put("state", String.valueOf(state));
        tableDetails.put("size", "0");
        tableDetails.put("localPath", "");
        return SQLiteUtil.executeInsertStatement(applicationContext, TENANT_ID, "konysyncBLOBSTOREMANAGER", tableDetails);
    }

    /**
     * The map called tableCondition here holds the values to set, while tableConditionMap selects
     * the rows. Example: column "photo" and blobID 17 set blobref_photo to "17" on the rows
     * matched by the primary keys.
     */
    private static boolean updateTableWithBlobRef(Context applicationContext, String TENANT_ID, String tableName, String columnName, long blobID, HashMap<String, String> tableConditionMap) {
        String blobRefColumnName = String.format("blobref_%s", columnName);
        HashMap<String, String> tableCondition = new HashMap<>();
        tableCondition.put(blobRefColumnName, String.format("%d", blobID));
        return SQLiteUtil.executeUpdateStatement(applicationContext, TENANT_ID, tableName, tableCondition, tableConditionMap);
    }

    /**
     * Reads blobref_<column> from the first row that matches the condition. It returns -1 when no
     * row matches. It returns 0 when the value is null, because String.valueOf gives "null" and
     * equalsIgnoreCase matches it, or when the value is the text NULL. Otherwise it returns the
     * parsed id. Example: a stored value of "17" gives 17.
     */
    private static long getBlobRef(Context appContext, String TENANT_ID,
                                   String TABLE_NAME,
                                   String column, HashMap<String, String> tableCondition) throws BinaryDataException {
        String blobRefColumnName = String.format("blobref_%s", column);
        List<String> columns = new ArrayList<>(1);
        columns.add(blobRefColumnName);
        List<HashMap<String, Object>> blobref = SQLiteUtil.queryData(appContext, TENANT_ID, TABLE_NAME, columns, tableCondition);
        if (blobref != null && blobref.size() > 0) {
            String blobRefValue = String.valueOf(blobref.get(0).get(blobRefColumnName));
            if (blobRefValue == null || blobRefValue.equalsIgnoreCase("NULL"))
                return 0;
            return Long.parseLong(blobRefValue);
        }
        return -1;
    }


    /**
     * Marks the binary linked to an app row for deletion. options must be non-null, and
     * shouldDeleteBeforeSyncSession defaults to false. The returned map holds BlobID as a string,
     * IsFileDeleted echoing that flag, and IsBinaryRecordMarkedForDelete, which is always true on
     * return.
     */
    public static HashMap<String, Object> checkAndDeleteBinaryObject(Context applicationContext, String TENANT_ID, String TABLE_NAME, String column, HashMap<String, String> tableCondition, HashMap<String, Object> options) throws BinaryDataException {
        HashMap<String, Object> resultMap = new HashMap<>();
        boolean shouldDeleteBeforeSyncSession = false;

        if (options.containsKey("shouldDeleteBeforeSyncSession")) {
            // The value is cast and unboxed, so it must be a Boolean.
            shouldDeleteBeforeSyncSession = (boolean) options.get("shouldDeleteBeforeSyncSession");
        }

        long blobRef = getBlobRef(applicationContext, TENANT_ID, TABLE_NAME, column, tableCondition);

        // A missing app row throws 5004, and the message carries "-1" as its blob id.
        if (blobRef == -1) {
            BinaryLogger.logError("[DownloadTaskUtil checkAndDeleteBinaryObject] Record doesn't exist in " + TABLE_NAME + " with pkTable " + tableCondition);
            throw new BinaryDataException(5004, "Binary record doesn't exist for the given primary keys ", String.valueOf(blobRef));

        } else if (blobRef == 0) {
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] Binary Object doesn't exist. Creating new record ");
            // With no binary linked yet, a metadata row is created directly in DELETE_ACCEPTED
            // with an empty path and then linked to the app row.
            blobRef = createBinaryRecord(applicationContext, TENANT_ID, TABLE_NAME, column, BinaryDataManagerConstants.DELETE_ACCEPTED);

            if (blobRef == -1) {
                BinaryLogger.logError("[DownloadTaskUtil checkAndDeleteBinaryObject] error in creating record");
                throw new BinaryDataException(7001, "Binary operation failed due to SQL query ", String.valueOf(blobRef));
            }

            updateTableWithBlobRef(applicationContext, TENANT_ID, TABLE_NAME, column, blobRef, tableCondition);

            BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] update table " + TABLE_NAME + " with blobID " + blobRef);

        } else {
            BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] binary object exists with blod id " + blobRef);
            HashMap<String, String> metaDataCondition = new HashMap<>();
            metaDataCondition.put("id", String.valueOf(blobRef));

            HashMap<String, String> metaDataObjectToBeUpdated = new HashMap<>();

            // Reads the current path so the same path can be written back with the new state.
            HashMap<String, String> metaData = getBinaryMetadata(applicationContext, TENANT_ID, metaDataCondition);
            String filePath = metaData.get("FilePath");

            // The file is removed before the state changes. If the IO fails, 8001 is thrown and
            // the metadata row keeps its previous state.
            if (shouldDeleteBeforeSyncSession) {
                BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] deleting the file before sync session at " + filePath);
                try {
                    FileHandler fileHandler = new FileHandler(filePath);
                    fileHandler.deleteFile();
                } catch (IOException e) {
                    BinaryDataException ex = new BinaryDataException(8001,
                            "Binary operation failed due to IO Operation ", e, String.valueOf(blobRef));
                    throw ex;
                }
            }

            BinaryLogger.logDebug("[DownloadTaskUtil checkAndDeleteBinaryObject] updating the filepath " + filePath);
            // The state becomes DELETE_ACCEPTED and localPath is rewritten with the value just
            // read, so the row still names the path even when the file has been deleted.
            metaDataObjectToBeUpdated.put("state", String
                    .valueOf(BinaryDataManagerConstants.DELETE_ACCEPTED));
            metaDataObjectToBeUpdated.put("localPath", filePath);

            boolean result = SQLiteUtil.executeUpdateStatement(applicationContext, TENANT_ID, "konysyncBLOBSTOREMANAGER",
                    metaDataObjectToBeUpdated, metaDataCondition);
            if (!result) {
                BinaryLogger.logError("[DownloadTaskUtil checkAndDeleteBinaryObject] updating the filepath " + filePath + " failed");
                throw new BinaryDataException(7001,
                        "Binary operation failed due to SQL query ", "");
            }

        }
        // Both the new-record branch and the existing-record branch return this same shape of map.
        resultMap.put("BlobID", String.valueOf(blobRef));
        resultMap.put("IsFileDeleted", shouldDeleteBeforeSyncSession);
        resultMap.put("IsBinaryRecordMarkedForDelete", true);
        return resultMap;
    }
}
