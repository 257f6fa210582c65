package sync.kony.com.syncv2library.Android.Constants;

/**
 * The action recorded for a record; its code is what the change type columns of the history and
 * original tables hold. The deferred codes mark records held back from upload, each mapping back
 * to its base action (see CommonUtils.getBaseORMActionFromRecordActionCode).
 */
public enum SDKObjectRecordAction {
    create(1),
    update(2),
    delete(3),
    read(4),
    dontTrackIntermediateUpdates(5),
    deferredcreate(6),
    deferredupdate(7),
    deferreddelete(8),
    deferredAndDontTrackIntermediateUpdates(9);

    private final int actionCode;

    SDKObjectRecordAction(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }
}
