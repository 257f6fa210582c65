package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;

/**
 * The state an upload carries from batch to batch: the batch number and size, the slots still
 * free in the current batch, the replay sequence number of the last record of the previous batch
 * and the hierarchy context of the payload builders.
 */
public class UploadBatchParams {

    /**
     * Records per upload batch.
     */
    static final int DEFAULT_UPLOAD_BATCH_SIZE = 50;

    private int uploadBatchNumber;
    private final int uploadBatchSize;
    private int numberOfFreeSlotsInCurrentBatch;
    private int lastRSNOfPreviousBatch;
    private final HierarchyContext hierarchyContext;

    public UploadBatchParams(ISyncableObject syncObject) {
        uploadBatchNumber = 1;
        uploadBatchSize = DEFAULT_UPLOAD_BATCH_SIZE;
        numberOfFreeSlotsInCurrentBatch = uploadBatchSize;
        lastRSNOfPreviousBatch = 0;
        hierarchyContext = new HierarchyContext();
    }

    public int getUploadBatchNumber() {
        return uploadBatchNumber;
    }

    /**
     * Moving to another batch frees all its slots and starts its passes again; the records still
     * pending and the ones already placed are kept.
     */
    public void setUploadBatchNumber(int uploadBatchNumber) {
        this.uploadBatchNumber = uploadBatchNumber;
        this.numberOfFreeSlotsInCurrentBatch = uploadBatchSize;
        this.hierarchyContext.setPassCount(0);
    }

    public int getUploadBatchSize() {
        return uploadBatchSize;
    }

    public int getNumberOfFreeSlotsInCurrentBatch() {
        return numberOfFreeSlotsInCurrentBatch;
    }

    public void setNumberOfFreeSlotsInCurrentBatch(int numberOfFreeSlotsInCurrentBatch) {
        this.numberOfFreeSlotsInCurrentBatch = numberOfFreeSlotsInCurrentBatch;
    }

    public int getLastRSNOfPreviousBatch() {
        return lastRSNOfPreviousBatch;
    }

    public void setLastRSNOfPreviousBatch(int lastRSNOfPreviousBatch) {
        this.lastRSNOfPreviousBatch = lastRSNOfPreviousBatch;
    }

    public HierarchyContext getHierarchyContext() {
        return hierarchyContext;
    }

    /**
     * What the hierarchical payload builder keeps between passes: the records left for a later
     * pass by replay sequence number, the replay sequence numbers already placed in a payload and
     * the number of passes made.
     */
    public static class HierarchyContext {
        private final SparseArray<SDKObjectRecord> pendingRecords = new SparseArray<>();
        private final SparseBooleanArray replaySequenceNumberLookUpMap = new SparseBooleanArray();
        private int passCount;

        public SparseArray<SDKObjectRecord> getPendingRecords() {
            return pendingRecords;
        }

        public SparseBooleanArray getReplaySequenceNumberLookUpMap() {
            return replaySequenceNumberLookUpMap;
        }

        public int getPassCount() {
            return passCount;
        }

        public void setPassCount(int passCount) {
            this.passCount = passCount;
        }
    }
}
