/*
 * Wraps a single SyncStats and hands map conversion to it; setSyncStats must be called first,
 * since syncStats starts null.
 */
package sync.kony.com.syncv2library.Android.Stats;

import java.util.Map;

public class Stats {

    private SyncStats syncStats;

    public SyncStats getSyncStats() {
        return syncStats;
    }

    public void setSyncStats(SyncStats syncStats) {
        this.syncStats = syncStats;
    }

    public Map<String, Object> toMap(boolean omitCreationTime) {
        return syncStats.toMap(omitCreationTime);
    }
}
