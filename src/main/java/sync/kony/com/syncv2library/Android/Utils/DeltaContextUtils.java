package sync.kony.com.syncv2library.Android.Utils;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;

import java.util.ArrayList;

/**
 * Queries on [konysyncOBJECTDELTACONTEXT], the table that keeps one row per object with the
 * delta context and batch context of its last download.
 */
public class DeltaContextUtils {

    private DeltaContextUtils() {
    }

    /**
     * The statement removing the row of the given object, with the name bound as its parameter.
     */
    public static KNYPreparedStatement queryToDeleteARowByObjectName(String objectName) {
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>(1);
        values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, objectName));
        return new KNYCUDPreparedStatement("DELETE FROM [konysyncOBJECTDELTACONTEXT] WHERE objectname = ?", values);
    }
}
