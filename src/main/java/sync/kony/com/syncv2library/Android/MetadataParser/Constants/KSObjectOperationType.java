package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * Operations an object's metadata can define; the names are the keys of the metadata's
 * "operations" and the "type" entries of supported objects. The declaration order is the order
 * in which uploads are built (creates before updates, deletes last).
 */
public enum KSObjectOperationType {
    create,
    get,
    update,
    delete
}
