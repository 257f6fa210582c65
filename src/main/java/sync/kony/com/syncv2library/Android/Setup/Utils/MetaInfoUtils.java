/*
 * Reads and writes the per-service counters in the metadata table through KSSyncDatabaseHelper,
 * keyed by objectservicename. The getter returns the non-null counters of the service's row. The
 * updater calls that getter to choose between inserting a row and updating the existing one. The
 * existence check and the write are separate database calls.
 */
package sync.kony.com.syncv2library.Android.Setup.Utils;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * The counters kept per object service in [konysyncMETADATA]: "uploadsessionno",
 * "replaysequencenumber" and "lastgeneratedid".
 */
public class MetaInfoUtils {

    private static final String META_TABLE = "[konysyncMETADATA]";
    /**
     * The keys match the columns selected below and are the keys of the map the getter returns.
     */
    private static final String[] META_INFO_KEYS = {"uploadsessionno", "replaysequencenumber", "lastgeneratedid"};

    private MetaInfoUtils() {
    }

    /**
     * The stored counters of the object service, leaving out those never set; null when the
     * service has no row yet.
     */
    public static Map<String, Object> getMetaInfoForObjectServiceName(String objectServiceName) throws OfflineObjectsException {
        // objectservicename is the table's primary key, so at most one row comes back and only the
        // first is read.
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.executeSelectPreparedStatement(new KNYSelectPreparedStatement(
                "SELECT uploadsessionno, replaysequencenumber, lastgeneratedid FROM " + META_TABLE + " WHERE objectservicename = ?",
                objectServiceName));
        // A row whose three counters are all null gives an empty map, not null. Callers can
        // therefore tell "no row" apart from "no counters".
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> metaInfo = new HashMap<>(4);
        for (String key : META_INFO_KEYS) {
            Object value = rows.get(0).get(key);
            if (value != null) {
                metaInfo.put(key, value);
            }
        }
        return metaInfo;
    }

    /**
     * Stores the given counters of the object service, adding its row when it has none.
     */
    public static void updateMetaInfoForObjectServiceName(String objectServiceName, HashMap<String, Object> metaInfo) throws OfflineObjectsException {
        // One slot is reserved per given counter, plus one for the service name on insert.
        List<LinkedHashMap<String, Object>> columnValues = new ArrayList<>(metaInfo.size() + 1);
        for (Map.Entry<String, Object> entry : metaInfo.entrySet()) {
            // Every entry, whatever its key, is written as an INTEGER column named by that key.
            columnValues.add(column(entry.getKey(), entry.getValue(), ObjectAttributeDataType.INTEGER));
        }
        // Only null, meaning no row, takes the insert path; an empty map still updates. A row
        // inserted here has no metadatajson, which ObjectServiceSetupTask's timestamp lookup
        // skips.
        if (getMetaInfoForObjectServiceName(objectServiceName) == null) {
            columnValues.add(column("objectservicename", objectServiceName, ObjectAttributeDataType.TEXT));
            KSSyncDatabaseHelper.executePreparedStatement(
                    KSSyncDatabaseHelper.buildCreatePreparedStatementOnMetaTable(META_TABLE, columnValues));
        } else {
            List<LinkedHashMap<String, Object>> whereCondition = new ArrayList<>(1);
            // The service name appears only in the where condition, so it is not rewritten.
            whereCondition.add(column("objectservicename", objectServiceName, ObjectAttributeDataType.TEXT));
            try {
                KSSyncDatabaseHelper.executePreparedStatement(KNYPreparedStatementBuilderFactory
                        .getPreparedStatementForTableName("konysyncMETADATA", KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                        .addUpdateColumnsMap(columnValues)
                        .addWhereConditionMap(whereCondition)
                        .build());
            } catch (KNYDatabaseException e) {
                // The database error code is kept, and the builder's message is prefixed.
                throw new OfflineObjectsException(e.getErrorCode(), "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while building queries", e.getMessage()), e);
            }
        }
    }

    private static LinkedHashMap<String, Object> column(String name, Object value, ObjectAttributeDataType dataType) {
        LinkedHashMap<String, Object> column = new LinkedHashMap<>(2);
        column.put(name, value);
        column.put("dataType", dataType);
        return column;
    }
}
