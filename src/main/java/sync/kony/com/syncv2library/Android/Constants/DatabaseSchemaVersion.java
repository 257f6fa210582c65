package sync.kony.com.syncv2library.Android.Constants;

/**
 * Database schema versions. The stored value is the position of the constant, read back through
 * values()[value], so the constants must keep their order.
 */
public enum DatabaseSchemaVersion {
    Version_None(0),
    Version_Default(1),
    Version_2(2),
    Version_3(3),
    Version_4(4),
    Version_5(5);

    private final int value;

    DatabaseSchemaVersion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DatabaseSchemaVersion getLatestVersion() {
        return Version_5;
    }
}
