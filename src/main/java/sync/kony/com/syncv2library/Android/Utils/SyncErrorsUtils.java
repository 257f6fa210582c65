/*
 * Turns a list of error messages for one object into a list of error maps, one map per message.
 * formatSyncErrors guards against a null or empty message list and otherwise delegates to
 * getSyncErrorsForObject, which builds one base map holding the object's identity and opstatus and
 * copies it for each message.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncErrorsUtils {

    /**
     * Keys are added only for non-null inputs, so a missing service or object name leaves that key
     * out rather than storing null; opstatus is put in every entry.
     */
    private static List<HashMap<String, Object>> getSyncErrorsForObject(String objectService,
                                                                        String objectName,
                                                                        HashMap<String, Object> primaryKeyValuePair,
                                                                        int errorCode,
                                                                        List<String> errorRecords) {
        HashMap<String, Object> error = new HashMap<>(32);
        List<HashMap<String, Object>> allErrors = new ArrayList<>(32);
        if (objectService != null) {
            error.put("objectService", objectService);
        }
        if (objectName != null) {
            error.put("object", objectName);
        }

        // An empty key map is treated like null and left out of the entries.
        if (primaryKeyValuePair != null && primaryKeyValuePair.size()>0) {
            error.put("primaryKeys", primaryKeyValuePair);
        }

        error.put("opstatus", errorCode);
        if (errorRecords != null) {
            for (int i = 0; i < errorRecords.size(); i++) {
                // Each error message gets its own entry
                HashMap<String, Object> errorEntry = new HashMap<>(error);
                // The copy is shallow, so all entries share the same primaryKeys map object;
                // messages ["a", "b"] give two maps that differ only in errmsg.
                errorEntry.put("errmsg", errorRecords.get(i));
                allErrors.add(errorEntry);
            }
        }
        return allErrors;
    }

    public static List<HashMap<String, Object>> formatSyncErrors(String objectService,
                                                                 List<String> errorList,
                                                                 HashMap<String, Object> primaryKeyValuePair,
                                                                 int errorCode,
                                                                 String objectName) {
        if (errorList != null && errorList.size() > 0) {
            List<HashMap<String, Object>> errorsDictionaries = getSyncErrorsForObject(objectService,
                                                                                      objectName,
                                                                                      primaryKeyValuePair,
                                                                                      errorCode,
                                                                                      errorList);
            return errorsDictionaries;
        } else {
            // Returns a fresh empty list rather than null, so callers can iterate or merge the
            // result without a null check.
            return new ArrayList<>(0);
        }
    }
}
