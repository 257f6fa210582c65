package app.layout;

/**
 * interface for callbacks related to connectivity.
 *
 */
public interface ConnectionListener {
    /**
     * callback when the connection is made.
     */
    void onConnected();

    /**
     * callback when the connection is lost.
     */
    void onDisconnected();
}
