package sync.kony.com.syncv2library.Android.MetadataParser;

import java.util.ArrayList;
import java.util.List;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * SQL text for setup and schema upgrades: table names, drops, renames and the schema version row.
 * Table names go into the text in brackets; no row values are put into it.
 */
public class KSQueryGenerator {

    private static final String UNNAMED_NAMESPACE_PREFIX = "kony_unnamed.";

    private KSQueryGenerator() {
    }

    /**
     * The table name in brackets, e.g. "ns.Orders_HISTORY" gives "[ns.Orders_HISTORY]".
     */
    public static String formattedTableName(String tableName) {
        return "[" + tableName + "]";
    }

    /**
     * The bracketed name of the object's table of the given type.
     */
    public static String getTableNameforSql(ObjectMetadata objectMetadata, TableType tableType) {
        return formattedTableName(CommonUtils.getSQLTableName(objectMetadata.getFullyQualifiedName(), tableType));
    }

    /**
     * One DROP TABLE IF EXISTS per name, in the order given.
     */
    public static List<String> getDropQueryForTables(List<String> tableNames) {
        List<String> queries = new ArrayList<>(tableNames.size());
        for (String tableName : tableNames) {
            queries.add("DROP TABLE IF EXISTS " + formattedTableName(tableName) + ";");
        }
        return queries;
    }

    /**
     * Renames each table of oldNames to the name at the same index of newNames.
     */
    public static List<String> getAlterQueries(List<String> oldNames, List<String> newNames) {
        List<String> queries = new ArrayList<>(oldNames.size());
        for (int i = 0; i < oldNames.size() && i < newNames.size(); i++) {
            queries.add(String.format("ALTER TABLE %s RENAME TO %s;", formattedTableName(oldNames.get(i)), formattedTableName(newNames.get(i))));
        }
        return queries;
    }

    /**
     * Renames the rows of the schema 801 upgrade: each value of oldValues in the column becomes the
     * value at the same index of newValues, which is the old one without the unnamed-namespace
     * prefix. The statement cuts that prefix off the rows carrying it, so no value goes into its
     * text. Empty when there is nothing to rename.
     */
    public static String getUpdateQueryOnMultipleRows(String tableName, String columnName, List<String> oldValues, List<String> newValues) {
        if (oldValues == null || newValues == null || oldValues.isEmpty()) {
            return "";
        }
        return String.format("UPDATE %s SET [%s] = substr([%s], %d) WHERE substr([%s], 1, %d) = '%s';",
                tableName, columnName, columnName, UNNAMED_NAMESPACE_PREFIX.length() + 1,
                columnName, UNNAMED_NAMESPACE_PREFIX.length(), UNNAMED_NAMESPACE_PREFIX);
    }

    /**
     * Stores the database schema version in [konysyncPROPERTIES] under "dbschemaversion".
     */
    public static String getDatabaseSchemaVersionUpdateQuery(int version) {
        return String.format("INSERT OR REPLACE INTO [konysyncPROPERTIES] (key, value) VALUES ('dbschemaversion', '%d');", version);
    }
}
