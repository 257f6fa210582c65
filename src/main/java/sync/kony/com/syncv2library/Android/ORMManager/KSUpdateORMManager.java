/*
 * Updates the stored rows of one object with a record's values, through one shared manager
 * instance. perform runs the change-tracking and criteria steps on the options. Unless validation
 * is skipped, it then rejects an empty record, invalid options or data, and any primary key among
 * the values. It marks the record as deferred only after those checks pass. performDBOperation
 * reads the matching rows, builds up to three prepared statements per row (Original, Main,
 * History), runs them together and returns how many rows it matched.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Update of the rows the options choose ("primaryKeys", "whereCondition" or
 * "whereConditionAsAString") with the record's values; the fields the record leaves out keep
 * their values. Primary keys cannot be changed. Returns the number of rows updated.
 */
public class KSUpdateORMManager extends KSBaseORMManager {

    /**
     * Log tag prefix: the fully qualified class name, joined with the method name as in TAG + " :
     * perform".
     */
    private final String TAG = KSUpdateORMManager.class.getName();

    /**
     * Private, so the only instance is the one SingletonHelper holds.
     */
    private KSUpdateORMManager() {
    }

    public static KSUpdateORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    @Override
    public Object perform(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");
        if (areChangeTrackingOptionsValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : perform", "Change Tracking options validation is successful");
        }
        // Runs before validation and before performDBOperation, which reads the rows by the
        // criteria held in these options.
        setCriteriaInOptions(options);
        // Read up front but acted on only after the checks below pass, so a rejected record is
        // never marked deferred.
        boolean shouldDefer = isSDKRecordToBeDeferredFromUpload(options);

        // With skipValidation set, none of these checks run, including the empty-record check, and
        // the record goes straight to the database step.
        if (!OptionsHelper.skipValidation(options)) {
            if (record.getData().isEmpty()) {
                throw new OfflineObjectsException(2307, "OfflineObjectsError", "Cannot perform ORM operations on null or empty record");
            }
            areOptionsValid(options);
            isRecordDataValid(record);
            // Primary keys pick the rows to update, so data that holds any of them is rejected
            // with 2304. For example, {id: 5, name: x} with primary key id fails.
            for (String primaryKeyName : record.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList()) {
                if (record.getData().containsKey(primaryKeyName)) {
                    throw new OfflineObjectsException(2304, "OfflineObjectsError", String.format("%s: %s",
                            "Supplied options are invalid, common causes are incorrect property name or value or data types",
                            "primary key " + primaryKeyName + " cannot be updated"));
                }
            }
        }
        if (shouldDefer) {
            markSDKRecordAsDeferredFromUpload(record);
        }
        return performDBOperation(record, options);
    }

    /**
     * Per row: its Original row (first change only), the Main update by its primary keys and,
     * when tracked, a History row with the updated values; all in one transaction.
     */
    @Override
    protected Object performDBOperation(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = record.getParentObject().getMetadata();
        // An empty result is an error (2301), not a count of zero.
        List<HashMap<String, Object>> rows = getRecordsByCriteria(options, metadata, metadata.getFullyQualifiedName());
        if (rows.isEmpty()) {
            SyncLogger.getSharedInstance().logError(TAG + " : performDBOperation", "No record to update");
            throw new OfflineObjectsException(2301, "OfflineObjectsError", "No record found in the database for given columns values or where condition");
        }
        boolean trackChanges = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true);
        boolean shouldDefer = isSDKRecordToBeDeferredFromUpload(options);
        // Room for the at most three statements each row adds.
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>(rows.size() * 3);
        for (HashMap<String, Object> row : rows) {
            // The keys come from the stored row, not from the record, so each matched row is
            // updated by its own primary key.
            HashMap<String, Object> primaryKeys = getPrimaryKeyValuesFromDBRecord(metadata, row);
            SDKObjectRecord rowRecord = new SDKObjectRecord(row, record.getParentObject());
            if (!shouldDefer && !OptionsHelper.skipValidation(options) && !checkIfRecordIsAlreadyDeferredFromUpload(rowRecord)) {
                SyncLogger.getSharedInstance().logInfo(TAG + " : performDBOperation", "Record has no deferred changes");
            }

            HashMap<String, Object> changeType = new HashMap<>(2);
            // The change type comes from the incoming record's action, not from the row.
            changeType.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(record.getAction().getActionCode()));
            List<Map<String, Object>> maps = new ArrayList<>(2);
            maps.add(row);
            maps.add(changeType);
            HashMap<String, Object> originalOptions = new HashMap<>(2);
            originalOptions.put("primaryKeys", primaryKeys);
            KNYPreparedStatement originalStatement = buildPreparedStatementForOriginalTable(createSDKRecordFromDataMaps(maps, record.getParentObject()), originalOptions);
            // When the builder returns null, no Original statement is added for this row.
            if (originalStatement != null) {
                statements.add(originalStatement);
            }

            // Sets only the record's fields on the Main table, where the primary keys equal this
            // row's keys. Every matched row gets the same values.
            statements.add(KSSyncDatabaseHelper.getUpdatePreparedStatementWithWhereCondition(metadata, TableType.Main,
                    CommonUtils.convertToOrderedKeyValuePairs(record.getData(), metadata),
                    CommonUtils.convertToOrderedKeyValuePairs(primaryKeys, metadata)));

            if (trackChanges) {
                // Reuses the list for the History row: the stored row, the new values and the
                // common meta info, in that order.
                maps.clear();
                maps.add(row);
                maps.add(record.getData());
                maps.add(getCommonMetaInfo(record));
                statements.add(buildPreparedStatementForHistoryTable(createSDKRecordFromDataMaps(maps, record.getParentObject()), options));
            }
        }
        // Example: a whereCondition that matches 3 rows with tracking on gives up to 9 statements,
        // all run in this one call.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        // This is the number of rows read before the update, not a count reported by the database.
        return rows.size();
    }

    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class SingletonHelper {
        private static final KSUpdateORMManager INSTANCE = new KSUpdateORMManager();
    }
}
