package sync.kony.com.syncv2library.Android.Setup.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One object service to set up: its name and the entries the app gave for it, "metadata_url"
 * (where its metadata is fetched), "url" (its objects' base URL) and "version".
 */
public class ObjectServiceMetadataContext {

    private final String name;
    private final Map<String, String> objectServiceContext;

    public ObjectServiceMetadataContext(String name, Map<String, String> objectServiceContext) {
        this.name = name;
        this.objectServiceContext = objectServiceContext != null
                ? new HashMap<>(objectServiceContext) : new HashMap<String, String>(0);
    }

    public String getName() {
        return name;
    }

    public String getMetadataURL() {
        return objectServiceContext.get("metadata_url");
    }

    public String getVersion() {
        return objectServiceContext.get("version");
    }
}
