package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

/**
 * The context a download leaves for the next one: the delta context (the server's timestamp of
 * the last change sent) and, while a download runs in batches, the batch context of the next
 * batch. The batch context flag says whether the batch context is kept once the download is
 * committed (the "preserveBatchContext" option).
 */
public class SyncContext {
    private final String deltaContext;
    private final String batchContext;
    private boolean batchContextFlag;

    public SyncContext(String deltaContext, String batchContext) {
        this.deltaContext = deltaContext;
        this.batchContext = batchContext;
    }

    public String getDeltaContext() {
        return deltaContext;
    }

    public String getBatchContext() {
        return batchContext;
    }

    public boolean getBatchContextFlag() {
        return batchContextFlag;
    }

    public void setBatchContextFlag(Boolean batchContextFlag) {
        this.batchContextFlag = batchContextFlag != null && batchContextFlag;
    }
}
