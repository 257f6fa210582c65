package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * This Enum represents offline object related actions mentioned in the Metadata
 */
public enum Action
{
    CREATE,
    DELETE,
    UPDATE;

    /**
     * Matches names case-insensitively. An unknown or null name falls back to CREATE rather than
     * failing.
     */
    public static Action lookup(String name) {
        Action action = CREATE;
        for (Action typeEnum : values()) {
            if (typeEnum.name().equalsIgnoreCase(name)) {
                action = typeEnum;
                break;
            }
        }
        return action;
    }
}
