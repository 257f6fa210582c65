/*
 * Brings the sync database schema up to the latest version. It reads the stored version from
 * [konysyncPROPERTIES], creating that table when missing, then runs the per-version upgrade steps
 * in order through a switch with fall-through, and writes the reached version back. Version_None
 * or an already-latest schema skips all work. An OfflineObjectsException from a step is wrapped
 * with code 2009. The finally block still records the version reached by the last step that
 * completed.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;

import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;

public class DatabaseUpgradeManager {

    private static final String TAG = DatabaseUpgradeManager.class.getName();

    /**
     * konysyncPROPERTIES table will be created if not present and
     * it holds the db schema version value.
     * <p>
     * some queries for perticular version 801, 802, etc can be accessed from respective DatabaseSchema class.
     *
     * @throws OfflineObjectsException
     */
    public static void performUpgrade() throws OfflineObjectsException {

        DatabaseSchemaVersion currentVersion = getDBSchemaVersion();
        DatabaseSchemaVersion latestDSVersion = DatabaseSchemaVersion.getLatestVersion();
        // Version_None and the latest version both skip the upgrade, and nothing is written.
        if (currentVersion == DatabaseSchemaVersion.Version_None || currentVersion == latestDSVersion) {
            SyncLogger.getSharedInstance().logInfo(TAG, "database schema upgrade is not required");
            return;
        }
        SyncLogger.getSharedInstance().logInfo(TAG, "database schema upgrade is required");
        int version = 0;
        try {
            // Cases fall through: Version_Default runs 801, 802 and 804; Version_2 runs 802 and
            // 804; Version_3 and Version_4 run only 804.
            switch (currentVersion) {
                case Version_Default:
                    //default db schema requires both 801 and 802 upgrades
                    DatabaseSchema801.performUpgrade();
                    // version is assigned only after a step returns, so it always reflects the
                    // last completed step.
                    version = DatabaseSchemaVersion.Version_Default.getValue();
                    //as intentionally falling through to 802 upgrade
                    //do not insert any statements between the one's for 801 upgrade and one's for 802 apgrade
                case Version_2:
                    // The starting version is passed, not the version reached, so the properties
                    // table is reset only when the run starts at Version_2.
                    DatabaseSchema802.performUpgrade(currentVersion);
                    version = DatabaseSchemaVersion.Version_3.getValue();
                case Version_3:
                case Version_4:
                    DatabaseSchema804.performUpgrade();
                    version = latestDSVersion.getValue();
            }

        } catch (OfflineObjectsException e) {
            SyncLogger.getSharedInstance().logError(TAG, "exception occured while upgarding the db " + e);
            throw new OfflineObjectsException(2009, "OfflineObjectsError", String.format("%s: %s", "An error occurred while upgrading database schema", e.getMessage()), e);
        } finally {
            // If the first step throws, version is still 0 and nothing is written. If 801 succeeds
            // and 802 throws, Version_Default's value is written. The finally block runs on both
            // success and failure.
            if (version != 0) {
                updateDatabaseSchemaVersion(version);
                SyncLogger.getSharedInstance().logInfo("DatabaseUpgradeManager", "Upgrade Successful");
            }
        }
    }

    private static DatabaseSchemaVersion getDBSchemaVersion() throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logDebug(TAG, "getting database schema version");
        SyncLogger.getSharedInstance().logDebug(TAG, "checking for existence of [konysyncPROPERTIES] table");
        DatabaseSchemaVersion version;
        if (KSSyncDatabaseHelper.checkIfTableExists("[konysyncPROPERTIES]")) {
            //konysyncPROPERTIES table exists will lookup to know the db version
            SyncLogger.getSharedInstance().logDebug(TAG, "[konysyncPROPERTIES] table already exists");
            String key = "dbschemaversion";
            String query = "SELECT * FROM [konysyncPROPERTIES] where key = ? ;";
            String[] whereFields = {key};
            KNYSelectPreparedStatement knySelectPreparedStatement = new KNYSelectPreparedStatement(query, whereFields);
            List<HashMap<String, Object>> result = KSSyncDatabaseHelper.executeSelectPreparedStatement(knySelectPreparedStatement);
            // The table exists but has no dbschemaversion row, so the schema is treated as
            // Version_Default.
            if (result.size() == 0) {
                SyncLogger.getSharedInstance().logInfo(TAG, "no records to fetch from [konysyncPROPERTIES]");
                return DatabaseSchemaVersion.Version_Default;
            } else{
                try{
                    // The stored text is parsed and used as an index into values(): "2" gives
                    // values()[2]. Non-numeric text, a null value or an index out of range throws
                    // a RuntimeException, which is rethrown with code 2010.
                    version = DatabaseSchemaVersion.values()[Integer.parseInt(result.get(0).get("value").toString())];
                }catch (RuntimeException e){
                    SyncLogger.getSharedInstance().logError("DatabaseUpgradeManager", "database schema upgrade failed");
                    throw new OfflineObjectsException(2010, "OfflineObjectsError", String.format("%s: %s", "Invalid database schema version found, cannot upgrade the database schema", e.getMessage()), e);
                }
            }
        } else {
            //if konysyncPROPERTIES table doesnt exist create it and treat the schema as the default version
            SyncLogger.getSharedInstance().logInfo(TAG, "[konysyncPROPERTIES] table doesn't exist, so creating");
            // With no properties table, the table is created empty and the schema is treated as
            // Version_Default, so the full chain of steps runs.
            version = DatabaseSchemaVersion.Version_Default;
            String createTableQuery = "CREATE TABLE IF NOT EXISTS [konysyncPROPERTIES] ( key TEXT PRIMARY KEY, value TEXT  ) ";
            KSSyncDatabaseHelper.executeQuery(createTableQuery);
        }
        SyncLogger.getSharedInstance().logInfo(TAG, "returning dbschemaversion value as " + version);
        return version;
    }

    /**
     * The number written here is read back by getDBSchemaVersion as an index into
     * DatabaseSchemaVersion.values().
     */
    private static void updateDatabaseSchemaVersion(int version) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logInfo(TAG, "updating database schema upgrade version into [konysyncPROPERTIES] table");
        String updateDBSchemaVersion = KSQueryGenerator.getDatabaseSchemaVersionUpdateQuery(version);
        SyncLogger.getSharedInstance().logDebug(TAG, "dataabse schema version update query is " + updateDBSchemaVersion);
        KSSyncDatabaseHelper.executeQuery(updateDBSchemaVersion);
    }

}
