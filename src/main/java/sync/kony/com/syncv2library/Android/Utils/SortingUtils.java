/*
 * Orders sync records by the whole number stored under each record's replaysequencenumber key, and
 * sorts a copy so that the caller's list keeps its order.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;

public class SortingUtils {

    private SortingUtils() {
    }

    /**
     * Returns the records ordered by their "replaysequencenumber", the order in which the changes
     * were made; the given list is not changed.
     */
    public static List<SDKObjectRecord> sortKSSDKRecordsByReplaySequenceNumber(List<SDKObjectRecord> records) {
        // The copy is what gets sorted; Collections.sort is stable, so records with equal numbers
        // keep their input order.
        List<SDKObjectRecord> sortedRecords = new ArrayList<>(records);
        Collections.sort(sortedRecords, new Comparator<SDKObjectRecord>() {
            @Override
            public int compare(SDKObjectRecord first, SDKObjectRecord second) {
                return Integer.compare(replaySequenceNumber(first), replaySequenceNumber(second));
            }
        });
        return sortedRecords;
    }

    private static int replaySequenceNumber(SDKObjectRecord record) {
        Object value = record.objectForKey("replaysequencenumber");
        // A Number is truncated by intValue, so 4.9 gives 4. Other values are parsed as text, so
        // "12" gives 12, while null becomes "null" and throws NumberFormatException, which aborts
        // the sort.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }
}
