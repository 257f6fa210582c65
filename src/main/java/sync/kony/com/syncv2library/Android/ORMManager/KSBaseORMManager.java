package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.CRUDConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.MarkForUploadUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * What the create, read, update and delete managers share: checks of the options and the record,
 * the statements for the Main, Original and History tables, and lookups of stored rows. A change
 * is written to the Main table, its first change also keeps the row as it was in the Original
 * table (for rollback), and each tracked change adds a History row (for upload) carrying the
 * record's action code and the object service's next replay sequence number. Options read:
 * "trackChanges" (default true) and "markForUpload" (default true; false defers the upload, the
 * action codes becoming the deferred ones).
 */
public abstract class KSBaseORMManager {

    private static final String TAG = KSBaseORMManager.class.getName();

    public abstract Object perform(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException;

    protected abstract Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException;

    /**
     * The options choosing the rows of an update or delete: "primaryKeys" and "whereCondition",
     * when given, must name fields of the object's "metadata".
     */
    boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        if (OptionsHelper.arePrimaryKeysValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "PrimaryKeys validation is successful");
        }
        if (isWhereConditionValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "WhereCondition validation is successful");
        }
        return true;
    }

    /**
     * "whereCondition" is optional; when given it is a map whose keys are fields of the object's
     * "metadata". "whereConditionAsAString", when given, is a string.
     */
    protected boolean isWhereConditionValid(Map<String, Object> options) throws OfflineObjectsException {
        if (options.containsKey("whereConditionAsAString") && !(options.get("whereConditionAsAString") instanceof String)) {
            throw invalidOptions("whereConditionAsAString should be of type String");
        }
        if (!options.containsKey("whereCondition")) {
            return true;
        }
        Object whereCondition = options.get("whereCondition");
        if (!(whereCondition instanceof Map)) {
            throw invalidOptions(whereCondition == null ? "whereCondition is passed as null" : "whereCondition should be of type map");
        }
        ObjectMetadata metadata = (ObjectMetadata) options.get("metadata");
        if (metadata == null) {
            throw invalidOptions("metadata is null");
        }
        for (Object key : ((Map<?, ?>) whereCondition).keySet()) {
            if (!metadata.getAttributes().containsKey(String.valueOf(key))) {
                SyncLogger.getSharedInstance().logError(TAG + " : isWhereConditionValid", key + " is invalid field");
                throw invalidField(String.valueOf(key));
            }
        }
        return true;
    }

    /**
     * "trackChanges" and "markForUpload", when given, are booleans.
     */
    protected boolean areChangeTrackingOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        OptionsHelper.isValidBoolTypeOption(options, "trackChanges");
        OptionsHelper.isValidBoolTypeOption(options, "markForUpload");
        return true;
    }

    /**
     * True when the caller asks to keep the change from upload ("markForUpload": false).
     */
    protected boolean isSDKRecordToBeDeferredFromUpload(Map<String, Object> options) {
        return !OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "markForUpload", true);
    }

    /**
     * Turns the record's action into its deferred counterpart.
     */
    protected void markSDKRecordAsDeferredFromUpload(SDKObjectRecord record) {
        switch (record.getAction()) {
            case create:
                record.setAction(SDKObjectRecordAction.deferredcreate);
                break;
            case update:
                record.setAction(SDKObjectRecordAction.deferredupdate);
                break;
            case delete:
                record.setAction(SDKObjectRecordAction.deferreddelete);
                break;
            case dontTrackIntermediateUpdates:
                record.setAction(SDKObjectRecordAction.deferredAndDontTrackIntermediateUpdates);
                break;
            default:
                break;
        }
    }

    /**
     * A change to be uploaded may not follow deferred changes of the same record that were not
     * marked for upload yet: that is refused (2305). False when the record has no deferred change.
     */
    protected boolean checkIfRecordIsAlreadyDeferredFromUpload(SDKObjectRecord record) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        HashMap<String, Object> primaryKeys = record.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
        if (primaryKeys.isEmpty()) {
            return false;
        }
        StringBuilder query = new StringBuilder("SELECT konysyncchangetype FROM [")
                .append(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History)).append("] WHERE ");
        List<String> values = new ArrayList<>(primaryKeys.size());
        for (Map.Entry<String, Object> primaryKey : primaryKeys.entrySet()) {
            query.append('[').append(primaryKey.getKey()).append("] = ? AND ");
            values.add(String.valueOf(primaryKey.getValue()));
        }
        query.append("konysyncchangetype IN ('").append(MarkForUploadUtils.getDeferredActionCodesAsString()).append("')");
        if (KSSyncDatabaseHelper.executeSelectPreparedStatement(new KNYSelectPreparedStatement(query.toString(), values.toArray(new String[0]))).isEmpty()) {
            return false;
        }
        SyncLogger.getSharedInstance().logError(TAG + " : checkIfRecordIsAlreadyDeferredFromUpload", "Record has changes deferred from upload");
        throw new OfflineObjectsException(2305, "OfflineObjectsError",
                String.format("%s: %s", "Record has changes deferred from upload", "mark the record for upload before changing it for upload"));
    }

    /**
     * Every field of the record is a field of the object (2310 otherwise).
     */
    protected boolean isRecordDataValid(SDKObjectRecord record) throws OfflineObjectsException {
        LinkedHashMap<String, ObjectAttribute> attributes = record.getParentObject().getMetadata().getAttributes();
        for (String key : record.getData().keySet()) {
            if (!attributes.containsKey(key)) {
                SyncLogger.getSharedInstance().logError(TAG + " : isRecordDataValid", key + " is invalid field");
                throw invalidField(key);
            }
        }
        return true;
    }

    /**
     * For each parent relationship in which the record names its parent (a foreign key value is
     * set), the parent row must be in the parent's Main table (2302 otherwise).
     */
    protected boolean isReferentialIntegrityValid(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        for (Relationship relation : record.getParentObject().getMetadata().getParentRelationships()) {
            ObjectMetadata parentMetadata;
            LinkedHashSet<ObjectAttribute> parentKeys;
            LinkedHashSet<ObjectAttribute> foreignKeys;
            if (relation.getType() == RelationshipType.OneToMany) {
                parentMetadata = relation.getSourceObject();
                parentKeys = relation.getSourceAttributes();
                foreignKeys = relation.getTargetAttributes();
            } else if (relation.getType() == RelationshipType.ManyToOne) {
                parentMetadata = relation.getTargetObject();
                parentKeys = relation.getTargetAttributes();
                foreignKeys = relation.getSourceAttributes();
            } else {
                continue;
            }
            boolean parentNamed = false;
            for (ObjectAttribute foreignKey : foreignKeys) {
                parentNamed |= record.objectForKey(foreignKey.getName()) != null;
            }
            if (parentNamed && getRelatedRecordsForGivenRecord(record, parentMetadata, parentKeys, foreignKeys).isEmpty()) {
                SyncLogger.getSharedInstance().logError(TAG + " : isReferentialIntegrityValid", "Parent record not found for relationship " + relation.getName());
                throw new OfflineObjectsException(2302, "OfflineObjectsError", "Foreign key constraint violation error" + ": "
                        + "No parent record found in " + parentMetadata.getFullyQualifiedName() + " for the relationship " + relation.getName());
            }
        }
        return true;
    }

    /**
     * The rows of the related object's Main table whose relatedKeys equal the record's
     * recordKeys, pair by pair. Empty when there is no related object.
     */
    protected ArrayList<HashMap<String, Object>> getRelatedRecordsForGivenRecord(SDKObjectRecord record, ObjectMetadata relatedObjectMetadata,
            LinkedHashSet<ObjectAttribute> relatedKeys, LinkedHashSet<ObjectAttribute> recordKeys) throws OfflineObjectsException {
        if (relatedObjectMetadata == null) {
            return new ArrayList<>(0);
        }
        HashMap<String, Object> whereCondition = new HashMap<>(8);
        Iterator<ObjectAttribute> recordKeyIterator = recordKeys.iterator();
        for (ObjectAttribute relatedKey : relatedKeys) {
            whereCondition.put(relatedKey.getName(), record.objectForKey(recordKeyIterator.next().getName()));
        }
        return new ArrayList<>(KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, whereCondition, relatedObjectMetadata));
    }

    /**
     * The child's foreign key values naming the parent record: child field to parent value.
     */
    protected HashMap<String, Object> getForeignKeyValueMapFromRelation(Relationship relation, SDKObjectRecord parentRecord) {
        HashMap<String, Object> foreignKeyValues = new HashMap<>(8);
        LinkedHashSet<ObjectAttribute> parentKeys = relation.getType() == RelationshipType.ManyToOne ? relation.getTargetAttributes() : relation.getSourceAttributes();
        LinkedHashSet<ObjectAttribute> childKeys = relation.getType() == RelationshipType.ManyToOne ? relation.getSourceAttributes() : relation.getTargetAttributes();
        Iterator<ObjectAttribute> parentKeyIterator = parentKeys.iterator();
        for (ObjectAttribute childKey : childKeys) {
            foreignKeyValues.put(childKey.getName(), parentRecord.objectForKey(parentKeyIterator.next().getName()));
        }
        return foreignKeyValues;
    }

    /**
     * The next id for an auto generated primary key of the object service (negative, counting down).
     */
    protected int getLastGeneratedIDForObjectService(String objectServiceName) throws OfflineObjectsException {
        return KSSDKObjectService.getInstanceByName(objectServiceName).getSyncMetaInfo().getLastGeneratedId();
    }

    /**
     * What a History row adds to the record's data: its action code and the next replay sequence
     * number of its object service.
     */
    protected HashMap<String, Object> getCommonMetaInfo(SDKObjectRecord record) throws OfflineObjectsException {
        HashMap<String, Object> metaInfo = new HashMap<>(4);
        metaInfo.put("konysyncchangetype", record.getAction().getActionCode());
        metaInfo.put("replaysequencenumber", KSSDKObjectService.getInstanceByName(record.getParentObject().getObjectServiceName())
                .getSyncMetaInfo().getReplaySequenceNumber());
        return metaInfo;
    }

    /**
     * One record from several maps; a key in a later map overrides the same key of an earlier one.
     */
    protected SDKObjectRecord createSDKRecordFromDataMaps(List<? extends Map> dataMaps, SDKObject sdkObject) {
        HashMap<String, Object> data = new HashMap<>(32);
        for (Map dataMap : dataMaps) {
            if (dataMap != null) {
                data.putAll(dataMap);
            }
        }
        return new SDKObjectRecord(data, sdkObject);
    }

    /**
     * The insert into the Original table, made only for the first change of a row: null when the
     * Original table already holds the row with the options' "primaryKeys".
     */
    protected KNYPreparedStatement buildPreparedStatementForOriginalTable(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        @SuppressWarnings("unchecked")
        Map<String, Object> primaryKeys = options != null ? (Map<String, Object>) options.get("primaryKeys") : null;
        if (primaryKeys == null) {
            primaryKeys = record.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
        }
        if (KSSyncDatabaseHelper.getRecordByPK(primaryKeys, metadata, TableType.Original) != null) {
            SyncLogger.getSharedInstance().logDebug(TAG + " : buildPreparedStatementForOriginalTable", "Original row is already kept");
            return null;
        }
        return getInsertPreparedStatement(record, CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Original));
    }

    protected KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        return getInsertPreparedStatement(record, CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History));
    }

    /**
     * An insert of the record into the table; of its data only the object's fields and the meta
     * columns the library adds go in.
     */
    protected KNYPreparedStatement getInsertPreparedStatement(SDKObjectRecord record, String tableName) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        LinkedHashMap<String, Object> columns = new LinkedHashMap<>(32);
        for (Map.Entry<String, Object> entry : record.getData().entrySet()) {
            if (metadata.getAttributes().containsKey(entry.getKey())
                    || MetadataUtils.getMetaAttributes(TableType.History).containsKey(entry.getKey())) {
                columns.put(entry.getKey(), entry.getValue());
            }
        }
        try {
            return KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                    .addInsertValuesMap(CommonUtils.convertToOrderedKeyValuePairs(columns, metadata))
                    .build();
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    protected List<String> getColumnNamesFromMetadata(ObjectMetadata metadata) {
        return new ArrayList<>(metadata.getAttributes().keySet());
    }

    /**
     * The row of the table with these primary key values, or null.
     */
    protected HashMap<String, Object> getRecordByPK(HashMap<String, Object> primaryKeys, ObjectMetadata metadata, String tableName) throws OfflineObjectsException {
        HashMap<String, Object> options = new HashMap<>(4);
        options.put("criteria", CRUDConstants.Criteria.PRIMARY_KEYS);
        options.put("primaryKeys", primaryKeys);
        List<HashMap<String, Object>> rows = getRecordsByCriteria(options, metadata, tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    protected HashMap<String, Object> getPrimaryKeyValuesFromDBRecord(ObjectMetadata metadata, HashMap<String, Object> dbRecord) {
        HashMap<String, Object> primaryKeys = new HashMap<>(8);
        for (String primaryKeyName : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            primaryKeys.put(primaryKeyName, dbRecord.get(primaryKeyName));
        }
        return primaryKeys;
    }

    /**
     * A copy of the record with the options' "primaryKeys" set in its data.
     */
    @SuppressWarnings("unchecked")
    protected SDKObjectRecord addPrimaryKeysToSDKRecord(SDKObjectRecord record, Map<String, Object> options) {
        SDKObjectRecord recordWithPrimaryKeys = new SDKObjectRecord(record.getData(), record.getParentObject());
        recordWithPrimaryKeys.setAction(record.getAction());
        Map<String, Object> primaryKeys = (Map<String, Object>) options.get("primaryKeys");
        if (primaryKeys != null) {
            recordWithPrimaryKeys.getData().putAll(primaryKeys);
        }
        return recordWithPrimaryKeys;
    }

    /**
     * Puts the "criteria" the options choose rows by: primary keys, else a where condition map,
     * else a where condition string, else none (all rows).
     */
    protected void setCriteriaInOptions(Map<String, Object> options) {
        CRUDConstants.Criteria criteria;
        if (options.get("primaryKeys") != null) {
            criteria = CRUDConstants.Criteria.PRIMARY_KEYS;
        } else if (options.get("whereCondition") != null) {
            criteria = CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP;
        } else if (options.get("whereConditionAsAString") != null) {
            criteria = CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING;
        } else {
            criteria = CRUDConstants.Criteria.NONE;
        }
        options.put("criteria", criteria);
    }

    protected List<HashMap<String, Object>> getExistingRecordsFromMainTable(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        return getRecordsByCriteria(options, metadata, metadata.getFullyQualifiedName());
    }

    /**
     * The rows of the table the options' "criteria" chooses.
     */
    @SuppressWarnings("unchecked")
    protected List<HashMap<String, Object>> getRecordsByCriteria(Map<String, Object> options, ObjectMetadata metadata, String tableName) throws OfflineObjectsException {
        try {
            KNYBasePreparedStatementBuilder builder = KNYPreparedStatementBuilderFactory
                    .getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
            CRUDConstants.Criteria criteria = (CRUDConstants.Criteria) options.get("criteria");
            if (criteria == CRUDConstants.Criteria.PRIMARY_KEYS) {
                builder.addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("primaryKeys"), metadata));
            } else if (criteria == CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP) {
                builder.addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("whereCondition"), metadata));
            } else if (criteria == CRUDConstants.Criteria.WHERE_CONDITION_AS_A_STRING) {
                builder.addWhereConditionAsAString(String.valueOf(options.get("whereConditionAsAString")));
            }
            return KSSyncDatabaseHelper.executeSelectPreparedStatement(builder.build());
        } catch (KNYDatabaseException e) {
            throw databaseError(e);
        }
    }

    static OfflineObjectsException invalidOptions(String detail) {
        return new OfflineObjectsException(2304, "OfflineObjectsError",
                String.format("%s: %s", "Supplied options are invalid, common causes are incorrect property name or value or data types", detail));
    }

    static OfflineObjectsException invalidField(String field) {
        return new OfflineObjectsException(2310, "OfflineObjectsError",
                String.format("%s: %s", "Invalid field or property found in the ORM input", field));
    }

    static OfflineObjectsException databaseError(KNYDatabaseException e) {
        return new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
    }
}
