/*
 * Renames tables whose names start with "kony_unnamed" by dropping the "kony_unnamed." prefix. It
 * also rewrites the matching objectname values in [konysyncOBJECTDELTACONTEXT]. The query
 * generator builds the alter queries and one update query from two parallel lists of old and new
 * names. All of these queries run in one transactional call. Any OfflineObjectsException or
 * RuntimeException is rethrown as an OfflineObjectsException with code 2009.
 */
package sync.kony.com.syncv2library.Android.Database;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

class DatabaseSchema801 {
    private static final String TAG = DatabaseSchema801.class.getName();
    static void performUpgrade() throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logInfo(TAG, "perform 801 database related version changes");

        try {
            List<String> tables = KSSyncDatabaseHelper.getAllTables();
            List<String> unnamedObjects = new ArrayList<>(32);
            List<String> namedObjects = new ArrayList<>(32);
            for (String table : tables) {
                // For example, "kony_unnamed.Orders" gives the new name "Orders". A name such as
                // "kony_unnamedX" with no dot also matches, but the replace leaves it unchanged.
                if (table.startsWith("kony_unnamed")) {
                    unnamedObjects.add(table);
                    // Both lists grow together, so index i of unnamedObjects and index i of
                    // namedObjects describe the same table.
                    namedObjects.add(table.replace("kony_unnamed" + ".", ""));
                }
            }

            // With no matching tables the method returns before any query is built or run.
            if (namedObjects.size() == 0) {
                SyncLogger.getSharedInstance().logDebug(TAG, "No tables found pending schema update");
                return;
            }

            List<String> alterTableQueries = KSQueryGenerator.getAlterQueries(unnamedObjects, namedObjects);
            String updateQuery = KSQueryGenerator.getUpdateQueryOnMultipleRows("[konysyncOBJECTDELTACONTEXT]", "objectname", unnamedObjects, namedObjects);
            SyncLogger.getSharedInstance().logDebug(TAG, "update query on metatable [konysyncOBJECTDELTACONTEXT] is " + updateQuery);
            // Queries run only when at least one exists; the delta-context update is added last,
            // so it runs after every alter query.
            if (alterTableQueries.size() != 0 || !CommonUtils.isNullOrEmptyString(updateQuery)) {
                if (!CommonUtils.isNullOrEmptyString(updateQuery))
                    alterTableQueries.add(updateQuery);
                KSSyncDatabaseHelper.executeQueriesAsTransaction(alterTableQueries);
            } else
                SyncLogger.getSharedInstance().logTrace(TAG, "alterTableQueries " + alterTableQueries + " and updateQuery " + updateQuery + " are empty");
        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logFatal(TAG, "exception while performing 801 upgrade version changes " + e);
            // Both catch blocks wrap the error in code 2009 and add the original message after the
            // fixed prefix.
            throw new OfflineObjectsException(2009, "OfflineObjectsError", String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logFatal(TAG, "exception while performing 801 upgrade version changes " + e);
            throw new OfflineObjectsException(2009, "OfflineObjectsError", String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        }
    }
}
