package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder.CRUDConstants;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

public class KSDeleteORMManager extends KSBaseORMManager {

    private final String TAG = KSDeleteORMManager.class.getName();

    /**
     * Holder-class idiom: the instance is created lazily on the first getInstance call, and class
     * initialization makes that creation happen once even under concurrent callers.
     */
    private static class SingletonHelper{
        private static final KSDeleteORMManager INSTANCE = new KSDeleteORMManager();
    }

    private KSDeleteORMManager(){
    }

    public static KSDeleteORMManager getInstance(){
        return KSDeleteORMManager.SingletonHelper.INSTANCE;
    }
    
    
    /**
     * True when at least one child relationship is marked to cascade. A single cascading relation
     * is enough to send the delete down the cascade path, and the per-relation check there still
     * throws for a non-cascading relation that has child rows.
     */
    private static boolean isCascadeDeleteEnabled(ObjectMetadata metadata){
    	boolean shouldCascadedDelete = false;
    	List<Relationship> childRelations = metadata.getChildRelationships();
    	for (int index = 0, length = childRelations.size(); index < length; index++) {
			Relationship relationship = childRelations.get(index);
			if(relationship.shouldCascade()){
				shouldCascadedDelete = true;
				break;
			}
		}
    	return shouldCascadedDelete;
    }

    /**
     * This function carries out the delete operation for the given SDKObjectRecord. Options accepted are
     *  criteria - Enum specifying the criteria to be adopted for querying sql records
     *  primaryKeys - An Map (keyName vs keyValue) containing the primary key values to be used for performing the operation.
     *                  This is used only if Criteria.PRIMARY_KEYS is specified..
     *  whereCondition - The where condition to be adopted for fetching the record in the database. Required if Criteria.WHERE_CONDITION
     *                  is specified
     *  skipValidation - This can be set to true if no validation is required on the data.
     *
     * @param record - The SDKObjectRecord to be deleted
     * @param options - Options specified as above
     * @return returns true if successful. Exception thrown in case of failures.
     * @throws OfflineObjectsException - thrown if
     *                   * the  options are not passed properly.
     *                   * the record is already been deleted
     *                   * the relations are set to non-cascade delete and so the
     *                     user needs to first delete the child records in his logic before calling delete
     *                     on the parent.
     */
    @Override
    public Object perform(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");

        // The result only decides whether a success line is logged. Invalid options are expected
        // to surface as an exception from the check itself, so a false return here does not stop
        // the delete.
        boolean optionsAreFine = areChangeTrackingOptionsValid(options);
        if (optionsAreFine) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : perform", "Change Tracking option validation is successful");
        }

        // Must run before any validation or statement building, because
        // buildPreparedStatementForMainTable switches on the "criteria" entry of these options.
        setCriteriaInOptions(options);

        boolean skipValidationForTheRecord = OptionsHelper.skipValidation(options);

        if (!skipValidationForTheRecord) {

            /**
             * Verify whether the user has used deleteByPK or deleteByRecord operation. This is useful
             * if deleteByPK is used, the primary keys in the SDKObject will be empty. In case of deleteByRecord
             * operation version checks can be performed for the same.
             */
            boolean isDeleteByPK = (Boolean) options.get("isDeleteByPK");
            boolean shouldDeferInReplay = isSDKRecordToBeDeferredFromUpload(options);

            /**
             * If the deleteByPK is called, primary keys should be sent in options and should not be null
             */
            if (isDeleteByPK) {
                boolean arePrimaryKeysSentInOptionsValid = OptionsHelper.arePrimaryKeysSentInOptionsValid(options);
                if (arePrimaryKeysSentInOptionsValid) {
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for deleteByPK is successful");
                }
            } else {
                boolean areOptionsValid = areOptionsValid(options);
                if (areOptionsValid) {
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation for delete is successful");
                }
            }

                /**
                 * Validates the record against the existing database records, including the
                 * child record constraints.
                 */
                boolean validationSuccessful = isSDKRecordValid(record, new HashMap<String, Object>(options), shouldDeferInReplay, isDeleteByPK);
                if (validationSuccessful) {
                    SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");
                }

                // The record is marked for deferral only after validation has passed, so a record
                // that fails validation is never flagged.
                if (shouldDeferInReplay) {
                    markSDKRecordAsDeferredFromUpload(record);
                }
        }

        // This is reached whether or not validation was skipped. When validation is skipped, the
        // deferral marking above does not happen either.
        return performDBOperation(record, options);
    }

    /**
     * Returns true or throws; it never returns false. The child-record check and the
     * deferred-history check are called for their exceptions, and their boolean results only
     * choose what gets logged.
     */
    private boolean isSDKRecordValid(SDKObjectRecord sdkRecord, HashMap<String, Object> options, boolean shouldDeferInReplay, boolean isDeleteByPK) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : isSDKRecordValid", "Start.");

        /**
         *  Fetch the existing records of the main table matching the record
         */
        ObjectMetadata sdkObjMetadata = sdkRecord.getParentObject().getMetadata();
        List<HashMap<String, Object>> dbValuesForExistingSDKRecords = this.getExistingRecordsFromMainTable(sdkRecord, options);

        for (final HashMap<String, Object> dbRecord : dbValuesForExistingSDKRecords) {

            if (!isDeleteByPK) {
                // For a delete by record, the primary keys are taken from each matched database
                // row. This lets one where condition that matches several rows be checked row by
                // row.
                options.put("primaryKeys", getPrimaryKeyValuesFromDBRecord(sdkObjMetadata, dbRecord));
            }

            SDKObjectRecord sdkRecordWithPK = addPrimaryKeysToSDKRecord(sdkRecord, options);
            SDKObjectRecord dbSDKRecord = new SDKObjectRecord(dbRecord, sdkRecord.getParentObject());

            /**
             * To bring in consistency, wo do not allow to delete the parent record that have child records associated
             * with it, unless cascade delete is enabled.
             *
             * Fetch all the records those are depending on this record.
             * if there are dependent records, then throw the exception.
             */

            boolean haveChildRecords = sdkObjMetadata.getChildRelationships() != null
                	&& sdkObjMetadata.getChildRelationships().size() > 0;
            
            // The child-record query runs only when there are child relations and none of them
            // cascades. When any relation cascades, the check moves to
            // buildStatementsForChildEntity at build time.
            if (haveChildRecords && !isCascadeDeleteEnabled(sdkObjMetadata)
                    && !doParentRecordHaveAssociatedChildRecords(dbSDKRecord)) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "The given record don't have associated Child records.");
            }

            if (!shouldDeferInReplay && !checkIfRecordIsAlreadyDeferredFromUpload(sdkRecordWithPK)) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
            }

        }
        return true;
    }

    /**
     * Returns false or throws error 2302 as soon as any relationship has at least one child row.
     * The method never returns true.
     */
    private boolean doParentRecordHaveAssociatedChildRecords(SDKObjectRecord parentRecord) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : doParentRecordHaveAssociatedChildRecords", "Start.");

        ObjectMetadata parentObjMetadata = parentRecord.getParentObject().getMetadata();

        SyncLogger.getSharedInstance().logDebug(TAG + " : doParentRecordHaveAssociatedChildRecords", "Validating SDK object record " + parentRecord.getData());

        List<Relationship> childRelations = parentObjMetadata.getChildRelationships();
        SyncLogger.getSharedInstance().logInfo(TAG + " : doParentRecordHaveAssociatedChildRecords", "child relationships count " + childRelations.size());

        for (int index = 0; index < childRelations.size(); index++) {
            Relationship relation = childRelations.get(index);
            ArrayList<HashMap<String, Object>> childRecords_DB = fetchChildRecordsForRelationship(relation, parentRecord);

            if (childRecords_DB.size() != 0) {
                SyncLogger.getSharedInstance().logError(TAG + " : doParentRecordHaveAssociatedChildRecords", "The given record have associated child records. So the given record cannot be deleted");
                throw new OfflineObjectsException(2302, "OfflineObjectsError", "Foreign key constraint violation error" + ": " + "The given record have associated child records. So the given record cannot be deleted");
            } else {
                SyncLogger.getSharedInstance().logInfo(TAG + " : doParentRecordHaveAssociatedChildRecords", "The given record have no associated child records.");
            }
        }
        return false;
    }

    /**
     * Child and parent roles depend on the relationship's direction. For any type other than
     * OneToMany or ManyToOne, all three values stay null and are passed on as null.
     */
    private ArrayList<HashMap<String, Object>> fetchChildRecordsForRelationship(Relationship relation, SDKObjectRecord parentRecord) throws OfflineObjectsException {

        RelationshipType relationshipType = relation.getType();
        ObjectMetadata childObjectMeta = null;
        LinkedHashSet<ObjectAttribute> parentKeys = null;
        LinkedHashSet<ObjectAttribute> childForeignKeys = null;

        if (relationshipType == RelationshipType.OneToMany) {
            /**
             * If the relation mentions, that target has one to many relation then
             *
             * parent could be source and child could be target
             */
            childObjectMeta = relation.getTargetObject();
            childForeignKeys = relation.getTargetAttributes();
            parentKeys = relation.getSourceAttributes();
        } else if (relation.getType() == RelationshipType.ManyToOne) {
            /**
             * If the relation mentions, that target has many to one relation with source then
             *
             * parent could be target and child could be source
             */
            childObjectMeta = relation.getSourceObject();
            childForeignKeys = relation.getSourceAttributes();
            parentKeys = relation.getTargetAttributes();
        }

        return getRelatedRecordsForGivenRecord(parentRecord, childObjectMeta, childForeignKeys, parentKeys);
    }

    /**
     * This function overrides the super class performDBOperation function and carries out the delete operation.
     * Option is accepted
     * criteria - Enum specifying the criteria to be adopted for querying sql records and deleting.
     * WHERE_CONDITION_AS_A_STRING : The where condition is passed as a string.
     * WHERE_CONDITION_AS_A_MAP : All conditions will be equated by using an AND operator between them.
     * PRIMARY_KEYS : PK values are present in the options as a map with key as PK names and value as the corresponding PK values.
     *
     * @param record  - record to be deleted
     * @param options - options for querying
     * @return returns true if successful. Exception thrown in case of failures.
     * @throws OfflineObjectsException - thrown if
     *                                 * the  options are not passed properly.
     **/
    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : performDBOperation", "Start.");

        ObjectMetadata metadata = record.getParentObject().getMetadata();

        List<HashMap<String, Object>> recordsToBeDeleted = getRecordsByCriteria(options, metadata, metadata.getFullyQualifiedName());
        // A criteria that matches no rows is an error (2301), not a silent no-op.
        if (recordsToBeDeleted == null || recordsToBeDeleted.size() <= 0) {
            SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "Error in fetching record from main table!");
            throw new OfflineObjectsException(2301, "OfflineObjectsError", "No record found in the database for given columns values or where condition" + ": " + "Error in fetching record from main table!");
        }

        ArrayList<KNYPreparedStatement> preparedStatements = buildPreparedStatements(record, options, recordsToBeDeleted);
        // Everything built, including the cascaded child deletes and the original and history
        // rows, runs in one transaction, so a failure partway through leaves nothing deleted.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);
        return true;
    }

    private ArrayList<KNYPreparedStatement> buildPreparedStatements(SDKObjectRecord record, Map<String, Object> options,
                                                                    List<HashMap<String, Object>> recordsToBeDeleted) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatements", "Start.");

        ObjectMetadata metadata = record.getParentObject().getMetadata();
        boolean isDeleteByPK = Boolean.valueOf(String.valueOf(options.get("isDeleteByPK")));

        // The list is ordered: the parent's main-table delete comes first, then each row's
        // cascaded child statements, then its original and history statements.
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<KNYPreparedStatement>(32);
        // This one copy is shared across loop iterations. Its "primaryKeys" entry is overwritten
        // for every row before any statement for that row is built.
        HashMap<String, Object> statementOptions = new HashMap<>(options);
        // A single main-table delete covers every matched row, because it uses the caller's
        // criteria rather than per-row keys.
        preparedStatements.add(buildPreparedStatementForMainTable(record, statementOptions));

        for (final HashMap<String, Object> recordToBeDeleted : recordsToBeDeleted) {

            if (!isDeleteByPK) {
                statementOptions.put("primaryKeys", getPrimaryKeyValuesFromDBRecord(metadata, recordToBeDeleted));
            }

            /**
             * Check whether cascade delete to be performed in case of the related entities and build
             * appropriate prepared statements.
             */
            if (KSDeleteORMManager.isCascadeDeleteEnabled(metadata)) {
                SDKObjectRecord deleteRecord = new SDKObjectRecord(recordToBeDeleted, record.getParentObject());
                deleteRecord.setAction(SDKObjectRecordAction.delete);

                List<Relationship> relations = deleteRecord.getParentObject().getMetadata().getChildRelationships();
                buildStatementsForChildEntity(deleteRecord, relations, preparedStatements, statementOptions);
            }

            buildPreparedStatementsForOriginalAndHistory(record, statementOptions, recordToBeDeleted, preparedStatements);

        }

        return preparedStatements;
    }

    /**
     * This function is used to build the statements  specifically for original and
     * history tables.
     *
     * @param record
     * @param options
     * @param recordToBeDeleted
     * @param preparedStatements
     * @throws OfflineObjectsException
     */
    private void buildPreparedStatementsForOriginalAndHistory(SDKObjectRecord record, Map<String, Object> options,
                                                              HashMap<String, Object> recordToBeDeleted, ArrayList<KNYPreparedStatement> preparedStatements) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementsForSDKObjectRecord", "Start.");


        //record data
        KNYPreparedStatement statement;
        HashMap<String, Object> commonMetaDataRecord = new HashMap<>(32);
        // The change type comes from the caller's record action, mapped to its base ORM action
        // code. It is not taken from the database row.
        int recordAction = CommonUtils.getBaseORMActionFromRecordActionCode(record.getAction().getActionCode());
        commonMetaDataRecord.put("konysyncchangetype", recordAction);

        List<HashMap<String, Object>> dataAndMetaInfoList = new ArrayList<>(32);
        // The row data goes in before the meta map, so a key present in both keeps whichever value
        // createSDKRecordFromDataMaps gives precedence to.
        dataAndMetaInfoList.add(recordToBeDeleted);
        dataAndMetaInfoList.add(commonMetaDataRecord);
        SDKObjectRecord finalSDKRecordToBePersisted = createSDKRecordFromDataMaps(dataAndMetaInfoList, record.getParentObject());

        statement = buildPreparedStatementForOriginalTable(finalSDKRecordToBePersisted, options);
        // A null statement means no original-table statement was produced for this record, and it
        // is simply skipped. The history statement further down is added without that null check.
        if (statement != null) {
            preparedStatements.add(statement);
        }


        //To decide if tracking to be done for this record
        boolean trackChanges = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true);
        if (trackChanges) {
            HashMap<String, Object> commonInfoMap = getCommonMetaInfo(record);

            dataAndMetaInfoList.clear();
            dataAndMetaInfoList.add(recordToBeDeleted);
            dataAndMetaInfoList.add(commonInfoMap);

            SDKObjectRecord objectRecordForHistoryTable = createSDKRecordFromDataMaps(dataAndMetaInfoList, record.getParentObject());
            //History Table record
            statement = buildPreparedStatementForHistoryTable(objectRecordForHistoryTable, options);
            preparedStatements.add(statement);
        }
    }

    private KNYPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForMainTable", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        String fullyQualifiedName = metadata.getFullyQualifiedName();
        
        try {
        	
	        KNYBasePreparedStatementBuilder statementBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(fullyQualifiedName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
	        CRUDConstants.Criteria criteria = (CRUDConstants.Criteria) options.get("criteria");
	        KNYPreparedStatement statement = null;
	
	        // WHERE_CONDITION_AS_A_STRING and the others read different option keys:
	        // "whereConditionAsAString", "whereCondition" and "primaryKeys". For any criteria not
	        // listed here, null is returned. A null criteria makes the switch throw a
	        // NullPointerException.
	        switch (criteria) {
	            case PRIMARY_KEYS: {
	                Map<String, Object> primaryKeyValueMap = (Map) options.get("primaryKeys");
	                // Keys are put into the object metadata's order, so the where clause follows
	                // the order of the metadata attributes rather than the map's iteration order.
	                List<LinkedHashMap<String, Object>> orderedPrimaryKeyMap = CommonUtils.convertToOrderedKeyValuePairs(primaryKeyValueMap, metadata);
	                statementBuilder = statementBuilder.addWhereConditionMap(orderedPrimaryKeyMap);
	                statement = statementBuilder.build();
	                break;
	            }
	            case WHERE_CONDITION_AS_A_MAP: {
	                Map<String, Object> whereConditionAsAMap = (Map) options.get("whereCondition");
	                List<LinkedHashMap<String, Object>> orderedMap = CommonUtils.convertToOrderedKeyValuePairs(whereConditionAsAMap, metadata);
	                statementBuilder = statementBuilder.addWhereConditionMap(orderedMap);
	                statement = statementBuilder.build();
	                break;
	            }
	            case WHERE_CONDITION_AS_A_STRING: {
	                Object whereConditionAsAString = options.get("whereConditionAsAString");
	                statementBuilder = statementBuilder.addWhereConditionAsAString(whereConditionAsAString != null ? String.valueOf(whereConditionAsAString) : null);
	                statement = statementBuilder.build();
	                break;
	            }
	            case NONE:
	                statement = statementBuilder.build();
	                break;
	            default:
	                break;
	        }
	        
	        return statement;
	        
        } catch (KNYDatabaseException e) {
        	// Database builder errors are rethrown as OfflineObjectsException, keeping the
        	// original code, domain and cause.
        	throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
		}
    }

    private void buildStatementsForCascadeDeleteOfChildRecords(SDKObject sdkObject, HashMap<String, Object> whereConditionMap, ArrayList<KNYPreparedStatement> preparedStatements, Map<String, Object> options) throws OfflineObjectsException {
        List<Relationship> childRelations = sdkObject.getMetadata().getChildRelationships();
        // Only rows currently in the main table are cascaded; rows that exist only in other tables
        // are not found by this query.
        List<HashMap<String, Object>> childRecordsFromDB = KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, whereConditionMap, sdkObject.getMetadata());

        // With no matching child rows, no statements at all are added, not even the main-table
        // delete.
        if (null != childRecordsFromDB && childRecordsFromDB.size() > 0) {
            for (int index = 0, size = childRecordsFromDB.size(); index < size; index++) {
                HashMap<String, Object> childRecordDBValue = childRecordsFromDB.get(index);
                SDKObjectRecord objectRecord = new SDKObjectRecord(childRecordDBValue, sdkObject);
                objectRecord.setAction(SDKObjectRecordAction.delete);
                if (null != childRelations && childRelations.size() > 0) {
                    // The recursion runs before this row's own statements, so grandchildren are
                    // queued ahead of their parent. A relationship cycle with cascade on every
                    // link would recurse without end.
                    buildStatementsForChildEntity(objectRecord, childRelations, preparedStatements, options);
                }
                HashMap<String, Object> commonMetaDataRecord = null;
                List<HashMap<String, Object>> dataAndMetaInfoList = null;
                KNYPreparedStatement statement = null;

                //record data
                commonMetaDataRecord = new HashMap<>(32);
                // As in the top-level path, this stores the mapped base ORM action code of delete.
                commonMetaDataRecord.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(objectRecord.getAction().getActionCode()));
                dataAndMetaInfoList = new ArrayList<>(4);
                dataAndMetaInfoList.add(childRecordDBValue);
                dataAndMetaInfoList.add(commonMetaDataRecord);
                SDKObjectRecord objectRecordForOriginalTable = createSDKRecordFromDataMaps(dataAndMetaInfoList, objectRecord.getParentObject());
                HashMap<String, Object> primaryKeyValueMap = objectRecord.getPrimaryKeyValueMapOfRecord(objectRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
                HashMap<String, Object> tempMap = new HashMap<>(4);
                // The original and history statements for a child row get only its primary keys.
                // Caller options such as criteria are not passed along here.
                tempMap.put("primaryKeys", primaryKeyValueMap);
                statement = buildPreparedStatementForOriginalTable(objectRecordForOriginalTable, tempMap);
                if (statement != null) {
                    preparedStatements.add(statement);
                }

                //To decide if tracking to be done for this record
                boolean trackChanges = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true);
                if (trackChanges) {
                    HashMap<String, Object> commonInfoMap = getCommonMetaInfo(objectRecord);

                    dataAndMetaInfoList.clear();
                    dataAndMetaInfoList.add(childRecordDBValue);
                    dataAndMetaInfoList.add(commonInfoMap);

                    SDKObjectRecord objectRecordForHistoryTable = createSDKRecordFromDataMaps(dataAndMetaInfoList, objectRecord.getParentObject());
                    //History Table record
                    statement = buildPreparedStatementForHistoryTable(objectRecordForHistoryTable, tempMap);
                    preparedStatements.add(statement);
                }
            }
            // A single delete by the foreign-key map removes all matched child rows. The empty
            // record only supplies the object's table name.
            SDKObjectRecord emptyObjectRecord = new SDKObjectRecord(new HashMap<String, Object>(32), sdkObject);
            HashMap<String, Object> tempMap = new HashMap<>(4);
            tempMap.put("criteria", CRUDConstants.Criteria.WHERE_CONDITION_AS_A_MAP);
            tempMap.put("whereCondition", whereConditionMap);
            KNYPreparedStatement statement = this.buildPreparedStatementForMainTable(emptyObjectRecord, tempMap);
            preparedStatements.add(statement);
        }
    }

    private void buildStatementsForChildEntity(SDKObjectRecord parentRecord, List<Relationship> childRelations, ArrayList<KNYPreparedStatement> preparedStatements, Map<String, Object> options) throws OfflineObjectsException {
        for (int index = 0, size = childRelations.size(); index < size; index++) {
        	Relationship relation = childRelations.get(index);
        	if(relation.shouldCascade()){
        		// For a relation type other than OneToMany or ManyToOne, objName stays null.
        		String objName = null;
        		if(relation.getType() == RelationshipType.OneToMany){
        			objName = relation.getTargetObject().getFullyQualifiedName();
        		}else if(relation.getType() == RelationshipType.ManyToOne){
        			objName = relation.getSourceObject().getFullyQualifiedName();
        		}
                SDKObject sdkObject = new SDKObject(objName);
                HashMap<String, Object> whereConditionMap = getForeignKeyValueMapFromRelation(relation, parentRecord);
                buildStatementsForCascadeDeleteOfChildRecords(sdkObject, whereConditionMap, preparedStatements, options);
        	} else {
        		// A non-cascading relation in a cascading hierarchy fails the whole build (2302)
        		// if it still has child rows. Because nothing has executed yet, the transaction is
        		// never started.
        		ArrayList<HashMap<String, Object>> records = fetchChildRecordsForRelationship(relation, parentRecord);
        		if(records.size() > 0){
        			throw new OfflineObjectsException(2302, "OfflineObjectsError", "Foreign key constraint violation error"
        			+ ": " + "Cascade delete is false in the relation hierarchy. Delete operation can't be performed on the object: "+relation.getTargetObject().getName());
        		} 
        	}
        }
    }
}
