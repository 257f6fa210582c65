/*
 * Adds a version TEXT column to [konysyncMETADATA] when that table exists. When upgrading from
 * Version_2, it also drops [konysyncPROPERTIES] and creates it again empty. All of these queries
 * run in one transactional call, and when the metadata table is absent nothing runs.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class DatabaseSchema802 {
    private static final String TAG = DatabaseSchema802.class.getName();

    final static String METADATA_TABLE_UPGRADE_802_ALTER_QUERY = "ALTER TABLE [konysyncMETADATA] ADD COLUMN version TEXT;";
    final static String DROP_PROPERTIES_TABLE = "DROP TABLE IF EXISTS [konysyncPROPERTIES];";

    /**
     * currentDBSchemaVersion is used only to decide whether the properties table is reset.
     */
    static void performUpgrade(DatabaseSchemaVersion currentDBSchemaVersion) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG, "perform 802 database related version changes");

        try {
            List<String> queries = new ArrayList<String>();
            if (KSSyncDatabaseHelper.checkIfTableExists("[konysyncMETADATA]")) {
                queries.add(METADATA_TABLE_UPGRADE_802_ALTER_QUERY);
                // Recreating the properties table removes every stored key, including the old
                // schema version; the caller writes the new version after this step.
                if (currentDBSchemaVersion.equals(DatabaseSchemaVersion.Version_2)) {
                    queries.add(DROP_PROPERTIES_TABLE);
                    queries.add("CREATE TABLE IF NOT EXISTS [konysyncPROPERTIES] ( key TEXT PRIMARY KEY, value TEXT  ) ");
                }
                KSSyncDatabaseHelper.executeQueriesAsTransaction(queries);
            }

        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logFatal(TAG, "exception while performing 802 upgrade version changes " + e);
            // An OfflineObjectsException is rethrown unchanged, while a RuntimeException is
            // wrapped with code 2009.
            throw e;

        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logFatal(TAG, "exception while performing 802 upgrade version changes " + e);
            throw new OfflineObjectsException(2009, "OfflineObjectsError", String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        }
    }
}
