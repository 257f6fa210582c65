package sync.kony.com.syncv2library.Android.GenericObject;

/**
 * An object service as one syncable unit of its objects.
 * So far only the part error reporting needs: its name. Its instances (getInstanceByName), sync,
 * rollback and clearing belong to the sync parts.
 */
public class KSSDKObjectService {

    private String objectServiceName;

    public String getObjectServiceName() {
        return objectServiceName;
    }
}
