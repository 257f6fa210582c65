/*
 * Adds a batchcontext TEXT column to [konysyncOBJECTDELTACONTEXT] through a single query, run only
 * when that table exists; an OfflineObjectsException is logged and rethrown unchanged.
 */
package sync.kony.com.syncv2library.Android.Database;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;

public class DatabaseSchema804 {
    private static final String TAG = DatabaseSchema804.class.getName();

    final static String DELTA_CONTEXT_TABLE_UPGRADE_804_ALTER_QUERY = "ALTER TABLE [konysyncOBJECTDELTACONTEXT] ADD COLUMN batchcontext TEXT;";

    static void performUpgrade() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG, "perform 804 database related version changes");
        if (KSSyncDatabaseHelper.checkIfTableExists("[konysyncOBJECTDELTACONTEXT]")) {
            try {
                KSSyncDatabaseHelper.executeQuery(DELTA_CONTEXT_TABLE_UPGRADE_804_ALTER_QUERY);
            } catch (OfflineObjectsException e) {
                SyncLogger.getSharedInstance().logFatal(TAG, "exception while performing 804 upgrade version changes " + e);
                throw e;
            }
        }
    }
}
