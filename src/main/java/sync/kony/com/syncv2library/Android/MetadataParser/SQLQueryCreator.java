package sync.kony.com.syncv2library.Android.MetadataParser;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * DDL for the three tables of an object: Main (the data), Original (the server's copy of changed
 * rows) and History (the local changes awaiting upload, one row per change).
 */
public class SQLQueryCreator {

    private SQLQueryCreator() {
    }

    public static String getSqlQuery(ObjectMetadata objectMetadata, TableType tableType) {
        return getSqlQuery(objectMetadata, tableType, false);
    }

    /**
     * CREATE TABLE for the object's table of the given type: its attributes, the meta columns of
     * the type, a "konyBlobId_" column per binary attribute (Main and Original) and the primary
     * key, which for History is its replay sequence number. With isTemporary the table is made
     * under the object's name with "_temp" added, for rebuilding it.
     */
    public static String getSqlQuery(ObjectMetadata objectMetadata, TableType tableType, boolean isTemporary) {
        String fullyQualifiedName = objectMetadata.getFullyQualifiedName() + (isTemporary ? "_temp" : "");
        String tableName = KSQueryGenerator.formattedTableName(CommonUtils.getSQLTableName(fullyQualifiedName, tableType));
        List<String> primaryKeyNames = objectMetadata.getPrimaryKey() != null
                ? objectMetadata.getPrimaryKey().getPrimaryKeyNamesList() : new ArrayList<String>(0);

        List<String> columns = new ArrayList<>(32);
        for (ObjectAttribute attribute : objectMetadata.getAttributes().values()) {
            columns.add(getAttributeFragmentForDDL(attribute, tableType == TableType.History ? new ArrayList<String>(0) : primaryKeyNames));
        }
        for (Map.Entry<String, String> metaAttribute : MetadataUtils.getMetaAttributes(tableType).entrySet()) {
            columns.add("[" + metaAttribute.getKey() + "] " + metaAttribute.getValue());
        }
        if (tableType != TableType.History) {
            for (String binaryAttributeName : objectMetadata.getBinaryAttributes().keySet()) {
                columns.add("[konyBlobId_" + binaryAttributeName + "] TEXT");
            }
        }
        List<String> keyColumns = tableType == TableType.History
                ? Collections.singletonList("replaysequencenumber") : primaryKeyNames;
        if (!keyColumns.isEmpty()) {
            columns.add("PRIMARY KEY (" + insertQueryCommaSeparatedValues(keyColumns) + ")");
        }
        return String.format("CREATE TABLE IF NOT EXISTS %s (%s);", tableName, join(columns));
    }

    /**
     * One column of a CREATE or ALTER TABLE: "[name] TYPE", NOT NULL for a primary key column.
     */
    public static String getAttributeFragmentForDDL(ObjectAttribute attribute, List<String> primaryKeyNames) {
        String fragment = "[" + attribute.getName() + "] " + getSQLType(attribute.getDataType());
        if (primaryKeyNames != null && primaryKeyNames.contains(attribute.getName())) {
            fragment += " NOT NULL";
        }
        return fragment;
    }

    /**
     * The names in brackets, separated by commas, e.g. "[id], [name]".
     */
    public static String insertQueryCommaSeparatedValues(List<String> names) {
        List<String> bracketed = new ArrayList<>(names.size());
        for (String name : names) {
            bracketed.add("[" + name + "]");
        }
        return join(bracketed);
    }

    private static String getSQLType(ObjectAttributeDataType dataType) {
        if (dataType == null) {
            return "TEXT";
        }
        switch (dataType) {
            case INTEGER:
                return "INTEGER";
            case NUMBER:
            case NUMERIC:
                return "NUMERIC";
            case REAL:
                return "REAL";
            case BOOLEAN:
                return "BOOLEAN";
            case BLOB:
            case BINARY:
                return "BLOB";
            default:
                return "TEXT";
        }
    }

    private static String join(List<String> parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
