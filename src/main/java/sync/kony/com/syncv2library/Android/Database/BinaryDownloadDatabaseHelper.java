/*
 * Records where a downloaded binary file lives, and reads that location back. Each binary column
 * of a record points, through its konyBlobId_<column> column, to a row in [konysyncBLOBMANAGER]
 * that holds the file path. After a download, the record's existing blob id is read from the main
 * table. With no id, a new UUID and a new manager row are created; otherwise the existing row's
 * filePath is updated. The main table, and the original table when the record exists there, then
 * get the id, and the statements go to one transactional call. getFilePathForBinaryColumnWithPk
 * follows the same id to return the stored path.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

public class BinaryDownloadDatabaseHelper {

    private static final String TAG = BinaryDownloadDatabaseHelper.class.getName();

    /**
     * Gives the data type sent with each [konysyncBLOBMANAGER] column value; the statement
     * builders below read only the "id" and "filePath" entries.
     */
    private HashMap<String, Object> konySyncBlobManagerAttributeDataTypeMap = new HashMap<String, Object>() {{
        put("id", ObjectAttributeDataType.TEXT);
        put("filePath", ObjectAttributeDataType.TEXT);
        put("state", ObjectAttributeDataType.INTEGER);
        put("markForDeletion", ObjectAttributeDataType.INTEGER);
    }};

    /**
     * This method will run all the database updates after download of binary file
     *
     * @param filePath             - Temp location where binary file is downloaded.
     * @param binaryColumnName     - Name of binary column
     * @param objectMetadata       - Metadata of object which contains the binary column
     * @param primaryKeysAndValues - Map of primary key value pair to locate the record in the tables
     * @throws OfflineObjectsException
     */
    public void performDatabaseUpdatesAfterDownloadOperation(String filePath, String binaryColumnName, ObjectMetadata objectMetadata, Map<String, Object> primaryKeysAndValues) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG, "performDatabaseUpdatesAfterDownloadOperation: start");
        SyncLogger.getSharedInstance().logDebug(TAG, "performDatabaseUpdatesAfterDownloadOperation:  For table: " + objectMetadata.getFullyQualifiedName() + ", binary column name: " + binaryColumnName + ", on primaryKeys: " + primaryKeysAndValues);
        // This lookup picks the branch below: a blob id already stored in the main table means a
        // manager row exists and is updated; otherwise a new row is inserted.
        String konyBlobIdForPk = getKonyBlobIdForPk(binaryColumnName, primaryKeysAndValues, objectMetadata);
        KNYPreparedStatement updateMainKNYPreparedStatement;
        KNYPreparedStatement updateOriginalKNYPreparedStatement;
        KNYPreparedStatement toInsertOrUpdateKNYPreparedStatementInBlobManager;
        List<KNYPreparedStatement> preparedStatements = new ArrayList<KNYPreparedStatement>();
        // A null or empty id, for example when the record has no konyBlobId_photo value yet for
        // column "photo", leads to a fresh manager row.
        if (CommonUtils.isNullOrEmptyString(konyBlobIdForPk)) {
            // The same random UUID becomes the manager row's id and the value written into the
            // main and original tables, so all three stay linked.
            String blobId = UUID.randomUUID().toString();
            Map<String, Object> binaryMetadata = new HashMap<>();
            binaryMetadata.put("id", blobId);
            binaryMetadata.put("filePath", filePath);
            toInsertOrUpdateKNYPreparedStatementInBlobManager = buildInsertStatementForBinaryManager(binaryMetadata);
            updateMainKNYPreparedStatement = buildUpdatePreparedStatementForMain(binaryColumnName, filePath, blobId, primaryKeysAndValues, objectMetadata);
            updateOriginalKNYPreparedStatement = buildPreparedStatementForOriginalTable(binaryColumnName, filePath, blobId, objectMetadata, primaryKeysAndValues);

        } else {
            Map<String, Object> binaryMetadata = new HashMap<>();
            binaryMetadata.put("filePath", filePath);
            // Reusing the stored id keeps the main and original rows pointing at the same manager
            // row; only its filePath changes.
            toInsertOrUpdateKNYPreparedStatementInBlobManager = buildUpdateStatementForBinaryManager(konyBlobIdForPk, binaryMetadata);
            updateMainKNYPreparedStatement = buildUpdatePreparedStatementForMain(binaryColumnName, filePath, konyBlobIdForPk, primaryKeysAndValues, objectMetadata);
            updateOriginalKNYPreparedStatement = buildPreparedStatementForOriginalTable(binaryColumnName, filePath, konyBlobIdForPk, objectMetadata, primaryKeysAndValues);
        }
        // The manager statement is added first, then the main-table update, then the
        // original-table update when one was built.
        preparedStatements.add(toInsertOrUpdateKNYPreparedStatementInBlobManager);
        preparedStatements.add(updateMainKNYPreparedStatement);
        // The builder returns null when the record is not in the original table, and that table is
        // then left out.
        if (updateOriginalKNYPreparedStatement != null) {
            preparedStatements.add(updateOriginalKNYPreparedStatement);
        }
        SyncLogger.getSharedInstance().logDebug(TAG, "performDatabaseUpdatesAfterDownloadOperation: executing statements: " + preparedStatements);
        // All statements are passed to one transactional call instead of being run one by one.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);
    }

    /**
     * Builds an update on the main table that sets only konyBlobId_<column> to the given id,
     * matched on the record's primary keys.
     */
    private KNYPreparedStatement buildUpdatePreparedStatementForMain(String binaryColumnName, String filePath, String konyBlobId, Map<String, Object> primaryKeysAndValues, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdatePreparedStatementForMain", "Start");
        SyncLogger.getSharedInstance().logDebug(TAG + " buildUpdatePreparedStatementForMain: ", "Updating table: " + objectMetadata.getFullyQualifiedName() + "with binary filePath =  " + filePath + "and konyBlobid = " + konyBlobId + "for primary keys: " + primaryKeysAndValues);
        ArrayList<LinkedHashMap<String, Object>> keyValuesToBeUpdated = new ArrayList<>();
        LinkedHashMap<String, Object> updateMappings = new LinkedHashMap<>();
        // Each column map holds the column name and its value followed by a "dataType" entry;
        // LinkedHashMap keeps that order.
        updateMappings.put("konyBlobId_" + binaryColumnName, konyBlobId);
        updateMappings.put("dataType", ObjectAttributeDataType.TEXT);
        keyValuesToBeUpdated.add(updateMappings);
        // The primary-key map is turned into ordered key/value pairs for the where clause, in the
        // order given by the object metadata.
        ArrayList<LinkedHashMap<String, Object>> whereConditionMappings = CommonUtils.convertToOrderedKeyValuePairs(primaryKeysAndValues, objectMetadata);
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdatePreparedStatementForMain", "End");
        return KSSyncDatabaseHelper.getUpdatePreparedStatementWithWhereCondition(objectMetadata, TableType.Main, keyValuesToBeUpdated, whereConditionMappings);
    }

    private KNYPreparedStatement buildPreparedStatementForOriginalTable(String binaryColumnName, String filePath, String konyBlobId, ObjectMetadata objectMetadata, Map<String, Object> primaryKeysAndValues) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForOriginalTable", "Start");
        // An update for the original table is built only when the record is found there by primary
        // key; otherwise null is returned.
        HashMap<String, Object> recordByPK = KSSyncDatabaseHelper.getRecordByPK(primaryKeysAndValues, objectMetadata, TableType.Original);
        if (recordByPK != null) {
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Record is already present in original table. Updating binary information in the entry");
            ArrayList<LinkedHashMap<String, Object>> keyValuesToBeUpdated = new ArrayList<>();
            LinkedHashMap<String, Object> updateMappings = new LinkedHashMap<>();
            updateMappings.put("konyBlobId_" + binaryColumnName, konyBlobId);
            updateMappings.put("dataType", ObjectAttributeDataType.TEXT);
            keyValuesToBeUpdated.add(updateMappings);
            ArrayList<LinkedHashMap<String, Object>> whereConditionMappings = CommonUtils.convertToOrderedKeyValuePairs(primaryKeysAndValues, objectMetadata);
            return KSSyncDatabaseHelper.getUpdatePreparedStatementWithWhereCondition(objectMetadata, TableType.Original, keyValuesToBeUpdated, whereConditionMappings);
        } else {
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Record is not present in original table.");
            return null;
        }
    }

    /**
     * Reads the main-table record by primary key and returns its konyBlobId_<column> value. For
     * column "photo" that is konyBlobId_photo. It returns null when the record is missing or that
     * value is null, and the cast expects the stored value to be a String.
     */
    private String getKonyBlobIdForPk(String binaryColumnName, Map<String, Object> primaryKeysAndValues, ObjectMetadata objectMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getKonyBlobIdForPk", "Start");
        HashMap<String, Object> recordByPK = KSSyncDatabaseHelper.getRecordByPK(primaryKeysAndValues, objectMetadata, TableType.Main);
        if (recordByPK != null && recordByPK.get("konyBlobId_" + binaryColumnName) != null) {
            return (String) recordByPK.get("konyBlobId_" + binaryColumnName);
        } else
            return null;
    }

    public String getFilePathForBinaryColumnWithPk(String tableName, String binaryColumnName, Map<String, Object> primaryKeysAndValues, ObjectMetadata objectMetadata) throws OfflineObjectsException, KNYDatabaseException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : getFilePathForBinaryColumnWithPk", "Start");
        String konyBlobIdForPk = getKonyBlobIdForPk(binaryColumnName, primaryKeysAndValues, objectMetadata);
        String primaryKey;
        // Two lookups are chained: the blob id from the main table, then the filePath from the
        // manager row with that id; if either is missing, null is returned.
        if (!CommonUtils.isNullOrEmptyString(konyBlobIdForPk)) {
            // The where condition is built as text with the id in single quotes, for example id =
            // '<uuid>'.
            primaryKey = "id" + " = " + "'" + konyBlobIdForPk + "'";
            KNYSelectPreparedStatement knySelectPreparedStatement = KSSyncDatabaseHelper.buildReadPreparedStatementOnMetaTable("[konysyncBLOBMANAGER]", primaryKey, "filePath");
            List<HashMap<String, Object>> selectQueryReponse = KSSyncDatabaseHelper.executeSelectPreparedStatement(knySelectPreparedStatement);

            if (selectQueryReponse != null && !selectQueryReponse.isEmpty()) {
                // Only the first returned row is read.
                HashMap<String, Object> entry = selectQueryReponse.iterator().next();
                return (String) entry.get("filePath");
            } else {
                SyncLogger.getSharedInstance().logInfo(TAG + " : getFilePathForBinaryColumnWithPk", "No records present for the primaryKeys: " + "id" + " = " + konyBlobIdForPk + ", in " + "[konysyncBLOBMANAGER]");
                return null;
            }
        } else {
            SyncLogger.getSharedInstance().logInfo(TAG + " : getFilePathForBinaryColumnWithPk", "Blob id is not available for record present in " + tableName + " for the primaryKeys: " + " = " + primaryKeysAndValues.toString());
            return null;
        }
    }

    /**
     * Builds an update that sets only filePath on the manager row whose id matches; the id itself
     * is left unchanged.
     */
    private KNYPreparedStatement buildUpdateStatementForBinaryManager(String konyBlobId, Map<String, Object> binaryMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdateStatementForBinaryManager", "Start");
        List<LinkedHashMap<String, Object>> columnValues = new ArrayList<>();

        LinkedHashMap<String, Object> filePathValue = new LinkedHashMap<>();
        filePathValue.put("filePath", binaryMetadata.get("filePath"));
        filePathValue.put("dataType", konySyncBlobManagerAttributeDataTypeMap.get("filePath"));

        columnValues.add(filePathValue);

        // The id is placed directly into the condition text in single quotes.
        String whereCondition = "id" + " = '" + konyBlobId + "'";
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildUpdateStatementForBinaryManager", "End");

        return KSSyncDatabaseHelper.buildUpdatePreparedStatementOnMetaTable("[konysyncBLOBMANAGER]", columnValues, whereCondition);
    }

    /**
     * Builds an insert that gives values for the filePath and id columns only, using the types
     * from the map above.
     */
    private KNYPreparedStatement buildInsertStatementForBinaryManager(Map<String, Object> binaryMetadata) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : buildInsertStatementForBinaryManager", "Start");
        List<LinkedHashMap<String, Object>> columnValues = new ArrayList<>();

        LinkedHashMap<String, Object> id = new LinkedHashMap<>();
        id.put("id", binaryMetadata.get("id"));
        id.put("dataType", konySyncBlobManagerAttributeDataTypeMap.get("id"));

        LinkedHashMap<String, Object> filePathValue = new LinkedHashMap<>();
        filePathValue.put("filePath", binaryMetadata.get("filePath"));
        filePathValue.put("dataType", konySyncBlobManagerAttributeDataTypeMap.get("filePath"));

        // Column entries are added with filePath first and id second.
        columnValues.add(filePathValue);
        columnValues.add(id);

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildInsertStatementForBinaryManager", "End");
        return KSSyncDatabaseHelper.buildCreatePreparedStatementOnMetaTable("[konysyncBLOBMANAGER]", columnValues);
    }
}
