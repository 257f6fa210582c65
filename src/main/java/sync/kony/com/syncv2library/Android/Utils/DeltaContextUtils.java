package sync.kony.com.syncv2library.Android.Utils;

/**
 * Queries on [konysyncOBJECTDELTACONTEXT], the table that keeps one row per object with the
 * delta context and batch context of its last download.
 */
public class DeltaContextUtils {

    private DeltaContextUtils() {
    }

    /**
     * The query removing the row of the given object. It goes into a list of plain queries run
     * together, so the name is put in as a quoted literal with its quotes doubled.
     */
    public static String queryToDeleteARowByObjectName(String objectName) {
        return "DELETE FROM [konysyncOBJECTDELTACONTEXT] WHERE objectname = '" + String.valueOf(objectName).replace("'", "''") + "'";
    }
}
