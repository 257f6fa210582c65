package app.layout;

import java.util.Hashtable;

/**
 * A <code>Connector</code> that connects from this client to a
 * server somewhere.
 *
 */
public interface Connector extends ConnectionListener {
    /**
     * Callback to receive the data from the connection.
     */
    interface DataCallback {
        /**
         * Called when data is received.
         *
         * @param endpointId the endpoint ID in question
         * @param data the data received
         */
        public void onData(int endpointId, Object data);
    }

    /**
     * Callback if there is an error on some endpoint.
     */
    interface ErrorCallback {
        /**
         * Callback when there is an error on some endpoint.
         *
         * @param errCode error code relative to the endpoint ID
         * @param details details about the problem on the endpoint
         * @param endpointId the endpoint ID errCode refers to
         */
        public void onStatus(int errCode, String details, int endpointId);
    }

    /**
     * Sets the callbacks for error processing and data processing.
     *
     * @param err error callback
     * @param data data callback
     */
    public void setHandlers(ErrorCallback err, DataCallback data);
    
    /**
     * Connects using the given connection details.
     * 
     * @param hostNamePort the connection details
     * @param timeoutMillis the maximum time to try and connect 
     * @param err callback for error events
     * @param data callback for data messages
     */
    public void connect(Hashtable hostNamePort, int timeoutMillis, 
            ErrorCallback err, DataCallback data);
    
    /**
     * <code>true</code> if known to be connected, <code>false</code> otherwise
     * @return <code>true</code> if connection was established
     */
    public boolean isConnected();
    
    /**
     * Starts the connection.  
     * @return <code>true</code> if the connection was connected or successfully established, <code>false</code> otherwise
     */
    public boolean start();
}
