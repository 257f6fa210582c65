/*
 * Sets up one object service as a parent task with two subtasks in a fixed order. The fetcher
 * downloads the metadata JSON using the service name, URL, version and optional query parameters
 * that execute puts into the input context. The processor then parses that JSON and builds either
 * full DDL or incremental changes, plus the metadata row, and runs them as one transaction call.
 * The "applyIncrementalChanges" flag travels from execute to the processor through the input
 * context. Failures are reported with raiseError rather than thrown.
 */
package sync.kony.com.syncv2library.Android.Setup.Tasks;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.IncrementalRootMetadataObject;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;
import sync.kony.com.syncv2library.Android.Subtasks.GenericDataFetcherTask;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * Sets up one object service: fetches its metadata (GenericDataFetcherTask), then parses it,
 * creates the tables of its objects (or, for an incremental setup of a service set up before,
 * applies the changes the metadata marks) and stores the metadata in [konysyncMETADATA], all in
 * one transaction. Its output holds the parsed metadata under "rootMetadataObject".
 * Input: "objectServiceMetadataContext" and "incrementalSetup".
 */
public class ObjectServiceSetupTask extends Task {

    private static final String TAG = ObjectServiceSetupTask.class.getSimpleName();

    public ObjectServiceSetupTask() {
        super("ObjectServiceSetupTask");
        try {
            Task metadataFetcher = new GenericDataFetcherTask();
            Task metadataProcessor = new MetadataProcessorTask();
            addSubTask(metadataFetcher);
            addSubTask(metadataProcessor);
            // Without this dependency the processor could start before "metadataJSONString" is in
            // the context.
            addDependencyBetween(metadataFetcher, metadataProcessor);
        } catch (Exception e) {
            // New tasks without dependencies between them cannot fail these checks.
            throw new IllegalStateException("Could not build the object service setup task", e);
        }
    }

    @Override
    public void validateInput() throws InvalidTaskInputException {
        // instanceof is also false for null, so this one check rejects both a missing key and a
        // value of the wrong type.
        if (!(inputContext.get("objectServiceMetadataContext") instanceof ObjectServiceMetadataContext)) {
            throw new InvalidTaskInputException(new NullPointerException("objectServiceMetadataContext is missing"));
        }
    }

    /**
     * Hands the metadata fetcher its URL, version and service name, and for an incremental setup
     * of a service set up before the timestamp of the stored metadata as "timestamp" query
     * parameter.
     */
    @Override
    public void execute() {
        ObjectServiceMetadataContext metadataContext = (ObjectServiceMetadataContext) inputContext.get("objectServiceMetadataContext");
        // These three keys are the fetcher's inputs. They must be in place before super.execute
        // starts the subtasks.
        inputContext.put("objectServiceName", metadataContext.getName());
        inputContext.put("metadata_url", metadataContext.getMetadataURL());
        inputContext.put("version", metadataContext.getVersion());
        try {
            // Boolean.TRUE.equals treats a missing or non-Boolean flag as false, so only an
            // explicit true triggers the database lookup. A service with no stored metadata gets
            // null and falls back to a full setup.
            String storedTimestamp = Boolean.TRUE.equals(inputContext.get("incrementalSetup"))
                    ? getStoredMetadataTimestamp(metadataContext.getName()) : null;
            // Both keys are set together. For example, a stored timestamp 1234 sends queryParams
            // {timestamp=1234} to the fetcher and tells the processor to apply changes instead of
            // creating tables.
            if (storedTimestamp != null) {
                HashMap<String, String> queryParams = new HashMap<>(2);
                queryParams.put("timestamp", storedTimestamp);
                inputContext.put("queryParams", queryParams);
                inputContext.put("applyIncrementalChanges", true);
            }
        } catch (OfflineObjectsException e) {
            // The method returns before super.execute, so no subtask runs after a failed lookup.
            raiseError(e);
            return;
        }
        super.execute();
    }

    private static String getStoredMetadataTimestamp(String objectServiceName) throws OfflineObjectsException {
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.executeSelectPreparedStatement(new KNYSelectPreparedStatement(
                "SELECT timestamp FROM [konysyncMETADATA] WHERE objectservicename = ? AND metadatajson IS NOT NULL",
                objectServiceName));
        // Only rows with metadatajson set count. A row that MetaInfoUtils inserted with counters
        // alone therefore does not make the setup incremental. String.valueOf accepts a timestamp
        // read back as a non-String value.
        return rows.isEmpty() || rows.get(0).get("timestamp") == null ? null : String.valueOf(rows.get(0).get("timestamp"));
    }

    /**
     * Turns the fetched metadata ("metadataJSONString") into tables and the stored metadata row.
     */
    private static final class MetadataProcessorTask extends Task {

        MetadataProcessorTask() {
            super("MetadataProcessorTask");
        }

        @Override
        public void execute() {
            ObjectServiceMetadataContext metadataContext = (ObjectServiceMetadataContext) inputContext.get("objectServiceMetadataContext");
            String metadataJSONString = (String) inputContext.get("metadataJSONString");
            try {
                RootMetadataObject rootMetadataObject = MetadataJSONParser.parse(metadataJSONString);
                List<KNYPreparedStatement> statements = new ArrayList<>(32);
                // This reads the flag set by the parent's execute. Without it, for example on a
                // first setup, every object's full DDL is generated instead.
                if (Boolean.TRUE.equals(inputContext.get("applyIncrementalChanges"))) {
                    // The incremental queries are built from both the parsed metadata and the raw
                    // JSON object of the same string.
                    statements.addAll(new IncrementalRootMetadataObject(rootMetadataObject,
                            CommonUtils.getJSONObjectFromJSONString(metadataJSONString)).getIncrementalQueries());
                } else {
                    statements.addAll(KSSyncDatabaseHelper.preparedStatementsForQueries(rootMetadataObject.generateDDLQueriesForObjects()));
                }
                // The metadata row is appended after the table changes and runs in the same
                // transaction call. The new timestamp is therefore written together with the
                // schema changes it describes.
                statements.add(buildMetadataRowStatement(metadataContext, rootMetadataObject, metadataJSONString));
                KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
                SyncLogger.getSharedInstance().logInfo(TAG, "Set up " + statements.size() + " statements for object service " + metadataContext.getName());
                // The output is set before the state changes to Ended, so it is present when the
                // task completes.
                outputContext.put("rootMetadataObject", rootMetadataObject);
                setState(TaskState.Ended);
            } catch (OfflineObjectsException e) {
                raiseError(e);
            } catch (JSONException e) {
                // Any JSON error in this block is wrapped with code 2339, the same code
                // MetadataUtils uses for metadata it cannot read.
                raiseError(new OfflineObjectsException(2339, "OfflineObjectsError", "Error parsing Offline Objects metadata", e));
            }
        }

        /**
         * Inserts or updates the service's row in [konysyncMETADATA] with the metadata, its
         * timestamp and the service version; the counters in the row are kept.
         */
        private static KNYPreparedStatement buildMetadataRowStatement(ObjectServiceMetadataContext metadataContext,
                                                                      RootMetadataObject rootMetadataObject,
                                                                      String metadataJSONString) throws OfflineObjectsException {
            // The capacity covers the three columns plus the service name, which is added only on
            // insert.
            List<LinkedHashMap<String, Object>> columnValues = new ArrayList<>(4);
            columnValues.add(textColumn("metadatajson", metadataJSONString));
            columnValues.add(textColumn("timestamp", rootMetadataObject.getTimestamp()));
            columnValues.add(textColumn("version", metadataContext.getVersion()));
            List<LinkedHashMap<String, Object>> serviceName = new ArrayList<>(1);
            serviceName.add(textColumn("objectservicename", metadataContext.getName()));
            // This select runs while the statement is being built, before the transaction. It
            // decides between insert and update by whether the service already has a row.
            List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.executeSelectPreparedStatement(new KNYSelectPreparedStatement(
                    "SELECT objectservicename FROM [konysyncMETADATA] WHERE objectservicename = ?", metadataContext.getName()));
            try {
                if (rows.isEmpty()) {
                    // On insert the service name becomes a column value. On update it serves only
                    // as the where condition.
                    columnValues.addAll(serviceName);
                    return KNYPreparedStatementBuilderFactory
                            .getPreparedStatementForTableName("konysyncMETADATA", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                            .addInsertValuesMap(columnValues)
                            .build();
                }
                return KNYPreparedStatementBuilderFactory
                        .getPreparedStatementForTableName("konysyncMETADATA", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                        .addUpdateColumnsMap(columnValues)
                        .addWhereConditionMap(serviceName)
                        .build();
            } catch (KNYDatabaseException e) {
                // The database error code is kept, and the builder's message is prefixed.
                throw new OfflineObjectsException(e.getErrorCode(), "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
            }
        }

        /**
         * Each map pairs one column name and its value with its type under the "dataType" key.
         * Every column of this row is TEXT, matching the table's schema.
         */
        private static LinkedHashMap<String, Object> textColumn(String name, Object value) {
            LinkedHashMap<String, Object> column = new LinkedHashMap<>(2);
            column.put(name, value);
            column.put("dataType", ObjectAttributeDataType.TEXT);
            return column;
        }
    }
}
