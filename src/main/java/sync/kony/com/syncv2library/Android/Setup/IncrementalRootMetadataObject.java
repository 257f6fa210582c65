/*
 * Turns an incremental schema-change JSON from the server into the SQL statements that bring the
 * local offline tables in line with the new schema. The constructor parses the "namespaces" array
 * once and sorts its objects into three lists: tables to drop, object metadata to create, and
 * per-object update parsers. Metadata is looked up in the supplied RootMetadataObject, which must
 * already describe the new schema. getIncrementalQueries then reads those lists, without modifying
 * them, and builds prepared statements in drop, create, alter order. Each object owns three tables
 * (main, original and history), and every generated step touches all three.
 */
package sync.kony.com.syncv2library.Android.Setup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.NamespaceMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;

public class IncrementalRootMetadataObject {

    /**
     * Fully qualified names (namespace plus object) of objects whose tables are dropped, in the
     * order they were parsed; duplicates are kept.
     */
    List<String> dropTables;
    /**
     * Metadata for newly created objects, taken from the root metadata object rather than from the
     * incremental JSON, which supplies only names and actions.
     */
    List<ObjectMetadata> createTables;
    /**
     * One parser per updated object; the list is read twice, first for add-column queries and then
     * for delete-column rebuilds.
     */
    List<UpdateTableMetadataParser> updateTables;

    /**
     * Source of the updated schema; every create and update lookup goes through it, so it must
     * already contain the objects named in the incremental JSON.
     */
    RootMetadataObject rootMetadataObject;

    // MARK: INIT

    public IncrementalRootMetadataObject(RootMetadataObject rootMetadataObject, JSONObject metadataDictionary) throws OfflineObjectsException {

        dropTables = new ArrayList<>(4);
        createTables = new ArrayList<>(4);
        updateTables = new ArrayList<>(4);

        this.rootMetadataObject = rootMetadataObject;
        // Parsing happens inside the constructor, so a malformed payload fails construction with
        // an OfflineObjectsException instead of yielding a partly filled instance.
        populatePropertiesFromIncrementalJSON(metadataDictionary);
    }

    // MARK: LOADING INCREMENTAL - Identify created, deleted, updated tables

    private void populatePropertiesFromIncrementalJSON(JSONObject incrementalJSON) throws OfflineObjectsException {
        try {
            // getJSONArray throws when "namespaces" is missing or not an array, and that failure
            // surfaces as error 2344 from the catch below.
            JSONArray arrayNSKey = incrementalJSON.getJSONArray("namespaces");
            for (int i = 0; i < arrayNSKey.length(); i++) {
                JSONObject namespaceObj = arrayNSKey.getJSONObject(i);
                String key = namespaceObj.optString("name");
                // An empty or missing name falls back to a fixed default for metadata lookups, but
                // the delete branches still pass the raw key to normalizedFullyQualifiedName.
                String namespaceName = CommonUtils.isNullOrEmptyString(key) ? "kony_unnamed" : key;

                JSONArray objectsArray = namespaceObj.optJSONArray("objects");

                // Namespaces with no objects are skipped before their action is read, so any
                // action on an empty namespace has no effect.
                if( objectsArray==null || objectsArray.length()<=0) {
                    continue;
                }

                // The namespace action sets the granularity: CREATE and DELETE apply to every
                // listed object, while UPDATE reads a separate action on each object. Any other
                // namespace action falls through every branch and is ignored without a log entry.
                Action nsLevelActionType = MetadataUtils.getActionFromIncrementalJSONNode(namespaceObj);
                if (nsLevelActionType == Action.CREATE) {
                    List<ObjectMetadata> objectMetadataList = retrieveMetadataForGivenObjectsFromRmo(namespaceName, objectsArray);
                    addListOfObjectMetadataToCreateTablesMap(objectMetadataList);
                } else if (nsLevelActionType == Action.DELETE) {
                    List<String> tableNamesList = retrieveObjectNamesFromGivenObjects(key, objectsArray);
                    addListOfObjectMetadataToDeleteTablesMap(tableNamesList);
                } else if (nsLevelActionType == Action.UPDATE) {
                    for (int j = 0; j < objectsArray.length(); j++) {
                        JSONObject object = objectsArray.getJSONObject(j);
                        String objectName = object.getString("name");

                        Action objLevelActionType = MetadataUtils.getActionFromIncrementalJSONNode(object);
                        if (objLevelActionType == Action.CREATE) {
                            List<ObjectMetadata> objectMetadataList = Collections.singletonList(getObjectMetadataFromRootMetadataObject(namespaceName, objectName));
                            addListOfObjectMetadataToCreateTablesMap(objectMetadataList);
                        } else if (objLevelActionType == Action.DELETE) {
                            List<String> tableNamesList = Collections.singletonList(MetadataUtils.normalizedFullyQualifiedName(key, objectName));
                            addListOfObjectMetadataToDeleteTablesMap(tableNamesList);
                        } else if (objLevelActionType == Action.UPDATE) {
                            // The parser keeps the raw object JSON; its added and deleted
                            // attributes are read later through getCreateAttribute and
                            // getDeleteAttribute when the alter queries are built.
                            UpdateTableMetadataParser updateTableMetadataParser = new UpdateTableMetadataParser(rootMetadataObject, namespaceName, objectName, object);
                            updateTables.add(updateTableMetadataParser);
                        } else {
                            // An unknown object-level action skips only that object; parsing
                            // continues with the rest of the namespace.
                            SyncLogger.getSharedInstance().logWarning("IncrementalRootMetadataObject", "Invalid action received from server");
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Wraps every JSONException thrown in this method under one code, including a missing
            // "name" on an object, not only a bad namespace.
            throw new OfflineObjectsException(2344, "OfflineObjectsError", "Namespace cannot be null or empty in the metadata", e);
        }
    }

    /**
     * Returns metadata in the same order as objectsArray. An element that is not a JSON object
     * becomes error 2345, while a missing "name" key throws JSONException from get, which the
     * caller reports as 2344.
     */
    private List<ObjectMetadata> retrieveMetadataForGivenObjectsFromRmo(String namespaceName, JSONArray objectsArray) throws JSONException, OfflineObjectsException {
        List<ObjectMetadata> metadataList = new ArrayList<>();
        for (int i = 0; i < objectsArray.length(); i++) {
            JSONObject objectDict;
            try {
                objectDict = objectsArray.getJSONObject(i);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            // String.valueOf accepts a non-string name, so a numeric name such as 5 is looked up
            // as "5".
            ObjectMetadata objectMetadata = getObjectMetadataFromRootMetadataObject(namespaceName, String.valueOf(objectDict.get("name")));
            metadataList.add(objectMetadata);
        }
        return metadataList;
    }

    /**
     * Builds names from the raw namespace key, not the defaulted name, and splits errors the same
     * way as the metadata lookup above.
     */
    private List<String> retrieveObjectNamesFromGivenObjects(String key, JSONArray objectsArray) throws JSONException, OfflineObjectsException {
        List<String> tableNamesList = new ArrayList<>();
        for (int i = 0; i < objectsArray.length(); i++) {
            JSONObject objectDict;
            try {
                objectDict = objectsArray.getJSONObject(i);
            } catch (JSONException e) {
                throw new OfflineObjectsException(2345, "OfflineObjectsError", "Metadata JSON from server does not contain OBJECTS key", e);
            }
            String fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(key, objectDict.getString("name"));
            tableNamesList.add(fullyQualifiedName);
        }
        return tableNamesList;
    }

    /**
     * Two chained dictionary lookups; if the namespace lookup yields null, the second call throws
     * NullPointerException, which the JSON handlers do not catch.
     */
    private ObjectMetadata getObjectMetadataFromRootMetadataObject(String namespaceName, String objectName) {
        NamespaceMetadata nsMetadata = rootMetadataObject.getNamespaceMetadataDictionary().get(namespaceName);
        return nsMetadata.getObjectMetadataDictionary().get(objectName);
    }

    private void addListOfObjectMetadataToCreateTablesMap(List<ObjectMetadata> metadataList) {
        // Appends in order and does not remove duplicates, so an object created twice yields its
        // DDL twice.
        createTables.addAll(new ArrayList<>(metadataList));
    }

    private void addListOfObjectMetadataToDeleteTablesMap(List<String> tableNamesList) {
        dropTables.addAll(new ArrayList<>(tableNamesList));
    }

    // MARK: APPLY INCREMENTAL - Execute Drop, Create, Alter

    public List<KNYPreparedStatement> getIncrementalQueries() {
        // The order is fixed: all drops, then all creates, then all alters, which means add-column
        // queries before delete-column rebuilds. Drops come first so that an object deleted and
        // created again in the same update gets its new table. Because the delete-column rebuild
        // copies every current attribute, a column added in the same update has to exist in the
        // old table before the copy runs.
        List<KNYPreparedStatement> allQueriesArray = new ArrayList<>(32);// All queries necessary to apply full incremental
        // Drop statements are already prepared statements because they are mixed with tracking-row
        // deletions; the create and alter steps produce plain SQL strings that are wrapped here.
        allQueriesArray.addAll(getAllDropTableQueries());
        allQueriesArray.addAll(KSSyncDatabaseHelper.preparedStatementsForQueries(getAllCreateTableQueries()));
        allQueriesArray.addAll(KSSyncDatabaseHelper.preparedStatementsForQueries(getAllAlterTableQueries()));

        return allQueriesArray;
    }

    private List<String> getAllCreateTableQueries() {
        List<String> queries = new ArrayList<>(32);
        for (ObjectMetadata objectMetadata : createTables) {
            queries.addAll(objectMetadata.getDDLQueries());
        }
        return queries;
    }

    private List<KNYPreparedStatement> getAllDropTableQueries() {
        List<KNYPreparedStatement> dropTableQueries = new ArrayList<>(32);

        // Starts as a copy of the bare names so the loop can append suffixed names without
        // changing dropTables while iterating it, which would throw
        // ConcurrentModificationException. For dropTables [a, b], the result is a and b, then a
        // and b each with the upper-cased History and Original type names appended.
        List<String> allTableNames_namePlusSuffix = new ArrayList<>(dropTables);

        for (String tableName : dropTables) {
            // Remove the tracking row kept for this object
            dropTableQueries.add(DeltaContextUtils.queryToDeleteARowByObjectName(tableName));

            allTableNames_namePlusSuffix.add(tableName + "_" + TableType.History.toString().toUpperCase());
            allTableNames_namePlusSuffix.add(tableName + "_" + TableType.Original.toString().toUpperCase());
        }

        // The DROP statements are queued after every tracking-row deletion, since the loop adds
        // the deletions first.
        dropTableQueries.addAll(KSSyncDatabaseHelper.preparedStatementsForQueries(KSQueryGenerator.getDropQueryForTables(allTableNames_namePlusSuffix)));

        return dropTableQueries;
    }

    private List<String> getAllAlterTableQueries() {
        List<String> allQueriesArray = new ArrayList<>(32);
        allQueriesArray.addAll(getAllAddColumnQueries());
        allQueriesArray.addAll(getAllDeleteColumnQueries());
        return allQueriesArray;
    }

    private List<String> getAllAddColumnQueries() {
        List<String> allQueriesArray = new ArrayList<>(32);

        // Each created attribute outside the primary key yields three ALTER statements, so an
        // update that adds two non-key attributes produces six.
        for (UpdateTableMetadataParser updateParser : updateTables) {
            ObjectMetadata primaryKeyModifiedObjectMetadata = updateParser.getObjectMetadata();
            List<ObjectAttribute> createObjectAttributeArray = updateParser.getCreateAttribute();

            for (ObjectAttribute objectAttribute : createObjectAttributeArray) {
                // The key set comes from the updated metadata, so a created attribute that is also
                // a key is skipped with only a warning and no column is added for it.
                if (!primaryKeyModifiedObjectMetadata.getPrimaryKey().getPrimaryKeyAttributeSet().contains(objectAttribute.getName())) {
                    List<String> queriesArray = getAddNonPrimaryKeyAttributeQueriesForTable(primaryKeyModifiedObjectMetadata, objectAttribute);
                    allQueriesArray.addAll(queriesArray);
                } else {
                    SyncLogger.getSharedInstance().logWarning("IncrementalRootMetadatObject", "Adding primary keys is not supported");
                }
            }
        }

        return allQueriesArray;
    }

    /**
     * Builds one ADD COLUMN statement each for the main, original and history tables, in that
     * order, taking the SQL table names from getTableNameforSql and the column definition from the
     * attribute and the list of key names.
     */
    private List<String> getAddNonPrimaryKeyAttributeQueriesForTable(ObjectMetadata primaryKeyModifiedObjectMetadata, ObjectAttribute objectAttribute) {
        List<String> queries = new ArrayList<>(32);

        // Read existing table name for each
        String mainTblName = KSQueryGenerator.getTableNameforSql(primaryKeyModifiedObjectMetadata, TableType.Main);
        String origTblName = KSQueryGenerator.getTableNameforSql(primaryKeyModifiedObjectMetadata, TableType.Original);
        String histTblName = KSQueryGenerator.getTableNameforSql(primaryKeyModifiedObjectMetadata, TableType.History);

        List<String> primaryKeyNameArray = primaryKeyModifiedObjectMetadata.getPrimaryKey().getPrimaryKeyNamesList();
        String mainAlterQueryFragment = SQLQueryCreator.getAttributeFragmentForDDL(objectAttribute, primaryKeyNameArray);
        queries.add("ALTER TABLE " + String.format(" %s ADD COLUMN %s;", mainTblName, mainAlterQueryFragment));

        String originalAlterQueryFragment = SQLQueryCreator.getAttributeFragmentForDDL(objectAttribute, primaryKeyNameArray);
        queries.add("ALTER TABLE " + String.format(" %s ADD COLUMN %s;", origTblName, originalAlterQueryFragment));

        String historyAlterQueryFragment = SQLQueryCreator.getAttributeFragmentForDDL(objectAttribute, primaryKeyNameArray);
        queries.add("ALTER TABLE " + String.format(" %s ADD COLUMN %s;", histTblName, historyAlterQueryFragment));

        return queries;
    }

    /**
     * Rebuilds instead of dropping columns in place: for each affected object it emits the three
     * getSqlQuery statements, copies the data into "_temp" tables, drops the old tables, then
     * renames the "_temp" tables back.
     */
    private List<String> getAllDeleteColumnQueries() {
        List<String> allQueriesArray = new ArrayList<>(32);

        for (UpdateTableMetadataParser updateParser : updateTables) {
            ObjectMetadata primaryKeyModifiedObjectMetadata = updateParser.getObjectMetadata();
            List<String> deleteObjectAttributeArray = updateParser.getDeleteAttribute();

            // Only objects with at least one deleted attribute are rebuilt; objects that only
            // gained attributes are handled entirely by the add-column queries.
            if (deleteObjectAttributeArray.size() > 0) {

                // These three statements are queued ahead of the copy into the "_temp"-named
                // tables further down, for the main, original and history types in turn.
                String mainAlterQueryFragment = SQLQueryCreator.getSqlQuery(primaryKeyModifiedObjectMetadata, TableType.Main, true);
                allQueriesArray.add(mainAlterQueryFragment);

                String originalAlterQueryFragment = SQLQueryCreator.getSqlQuery(primaryKeyModifiedObjectMetadata, TableType.Original, true);
                allQueriesArray.add(originalAlterQueryFragment);

                String historyAlterQueryFragment = SQLQueryCreator.getSqlQuery(primaryKeyModifiedObjectMetadata, TableType.History, true);
                allQueriesArray.add(historyAlterQueryFragment);

                String namespaceName = updateParser.getNameSpaceName();
                String objectName = updateParser.getObjectName();
                String fullyQualifiedName = MetadataUtils.normalizedFullyQualifiedName(namespaceName, objectName);

                // Copies from the current tables into the "_temp" ones, before anything is
                // dropped, so no rows are lost.
                List<String> queriesArray = getQueriesForDataCopyFrom(fullyQualifiedName, fullyQualifiedName + "_temp", primaryKeyModifiedObjectMetadata);
                allQueriesArray.addAll(queriesArray);

                // The old tables are dropped before the rename so their names are free when the
                // "_temp" tables take them over.
                queriesArray = getDropQueriesForTableName(fullyQualifiedName);
                allQueriesArray.addAll(queriesArray);

                // After this step the object's tables have their original names again but hold
                // only the columns in the updated metadata.
                queriesArray = getQueriesToRenameTableNameFrom(fullyQualifiedName + "_temp", fullyQualifiedName);
                allQueriesArray.addAll(queriesArray);
            }
        }

        return allQueriesArray;
    }

    /**
     * The column list for each table type is the attribute keys of the updated metadata plus that
     * type's meta attributes, and the same string is used as both the INSERT column list and the
     * SELECT list, so each column copies into itself by name. Deleted attributes are absent from
     * the metadata and are therefore left behind. For attributes id and title plus a meta
     * attribute m, the main copy inserts id, title and m selected from the old main table.
     */
    private List<String> getQueriesForDataCopyFrom(String oldEntityNameWithRUC, String newEntityNameWithRUC, ObjectMetadata objectMetadata) {
        List<String> queries = new ArrayList<>();
        // Names pass through getSQLTableName and then formattedTableName;
        // getDropQueriesForTableName, by contrast, hands unformatted names to
        // getDropQueryForTables.
        String oldMainEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.Main));
        String oldOriginalEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.Original));
        String oldHistoryEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.History));

        String newMainEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(newEntityNameWithRUC, TableType.Main));
        String newOriginalEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(newEntityNameWithRUC, TableType.Original));
        String newHistoryEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(newEntityNameWithRUC, TableType.History));

        //Get AttributeMap & MetaAttributeMap
        List<String> updatedObjectDictionaryAttributeKeyArray = new ArrayList<>(objectMetadata.getAttributes().keySet());

        List<String> mainAttributeKeyArray = new ArrayList<>(updatedObjectDictionaryAttributeKeyArray);
        mainAttributeKeyArray.addAll(new ArrayList<>(MetadataUtils.getMetaAttributes(TableType.Main).keySet()));

        List<String> originalAttributeKeyArray = new ArrayList<>(updatedObjectDictionaryAttributeKeyArray);
        originalAttributeKeyArray.addAll(new ArrayList<>(MetadataUtils.getMetaAttributes(TableType.Original).keySet()));

        List<String> historyAttributeKeyArray = new ArrayList<>(updatedObjectDictionaryAttributeKeyArray);
        historyAttributeKeyArray.addAll(new ArrayList<>(MetadataUtils.getMetaAttributes(TableType.History).keySet()));

        SQLQueryCreator.insertQueryCommaSeparatedValues(updatedObjectDictionaryAttributeKeyArray);
        String mainTableCommaSeparatedAttributes = SQLQueryCreator.insertQueryCommaSeparatedValues(mainAttributeKeyArray);
        String originalTableCommaSeparatedAttributes = SQLQueryCreator.insertQueryCommaSeparatedValues(originalAttributeKeyArray);
        String historyTableCommaSeparatedAttributes = SQLQueryCreator.insertQueryCommaSeparatedValues(historyAttributeKeyArray);

        queries.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;", newMainEntity, mainTableCommaSeparatedAttributes, mainTableCommaSeparatedAttributes, oldMainEntity));
        queries.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;", newOriginalEntity, originalTableCommaSeparatedAttributes, originalTableCommaSeparatedAttributes, oldOriginalEntity));
        queries.add(String.format("INSERT INTO %s (%s) SELECT %s FROM %s;", newHistoryEntity, historyTableCommaSeparatedAttributes, historyTableCommaSeparatedAttributes, oldHistoryEntity));

        return queries;
    }

    /**
     * Emits one RENAME for each of the main, original and history tables, pairing each old name
     * with the new name of the same table type.
     */
    private List<String> getQueriesToRenameTableNameFrom(String oldEntityNameWithRUC, String newEntityNameWithRUC) {
        List<String> queries = new ArrayList<>();

        String oldMainEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.Main));
        String oldOriginalEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.Original));
        String oldHistoryEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.History));

        String newMainEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(newEntityNameWithRUC, TableType.Main));
        String newOriginalEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(newEntityNameWithRUC, TableType.Original));
        String newHistoryEntity = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(newEntityNameWithRUC, TableType.History));

        queries.add(String.format("ALTER TABLE %s RENAME TO %s;", oldMainEntity, newMainEntity));
        queries.add(String.format("ALTER TABLE %s RENAME TO %s;", oldOriginalEntity, newOriginalEntity));
        queries.add(String.format("ALTER TABLE %s RENAME TO %s;", oldHistoryEntity, newHistoryEntity));

        return queries;

    }

    /**
     * Collects the SQL names of the original, history and main tables, in that order, and lets
     * getDropQueryForTables turn them into drop statements.
     */
    private List<String> getDropQueriesForTableName(String oldEntityNameWithRUC) {
        List<String> queries = new ArrayList<>();
        String origTableName = CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.Original);
        queries.add(origTableName);

        String hisTableName = CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.History);
        queries.add(hisTableName);

        String mainTableName = CommonUtils.getSQLTableName(oldEntityNameWithRUC, TableType.Main);
        queries.add(mainTableName);
        return KSQueryGenerator.getDropQueryForTables(queries);
    }
}
