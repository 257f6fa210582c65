/*
 * Records per-batch counts and timings on a SyncBatch while tolerating a batch that was never
 * created. Every method passes one value to the matching SyncBatch setter only when the batch is
 * non-null, so a null batch quietly drops the value instead of throwing.
 */
package sync.kony.com.syncv2library.Android.Utils;

import sync.kony.com.syncv2library.Android.Stats.SyncBatch;

/**
 * @exclude
 */
public class StatsUtils {

    /**
     * Callers can pass the current batch even when stats collection produced none; the null check
     * turns the call into a no-op.
     */
    public static void setRequestCreationTime(SyncBatch currentBatch, long reqCreationTime) {
        if(currentBatch != null) {
            currentBatch.setRequestCreationTime(reqCreationTime);
        }
    }

    public static void setBatchNumberForGivenBatch(SyncBatch batch, int batchNumber) {
        if(batch != null) {
            batch.setBatchNumber(batchNumber);
        }
    }

    /**
     * No range check is made here; the count is stored exactly as given.
     */
    public static void setNumberOfRecordsForGivenStats(SyncBatch batch, int numberOfRecords) {
        if(batch != null) {
            batch.setNumberOfRecords(numberOfRecords);
        }
    }

    public static void setSDKObjectCreationTimeForGivenStats(SyncBatch batch, long sdkObjectCreationTime) {
        if(batch != null) {
            batch.setSDKObjectCreationTime(sdkObjectCreationTime);
        }
    }

    public static void setNetworkDurationTime(SyncBatch currentBatch, long reqDuration) {
        if(currentBatch != null) {
            currentBatch.setNetworkDurationTime(reqDuration);
        }
    }

    public static void setResponseParsingTimeForGivenBatch(SyncBatch batch, long responeParsingTime) {
        if(batch != null) {
            batch.setResponseParsingTime(responeParsingTime);
        }
    }

    public static void setDataPersistenceTimeForGivenBatch(SyncBatch batch, long dataPersistenceTime) {
        if(batch != null) {
            batch.setDataPersistenceTime(dataPersistenceTime);
        }
    }
}
