package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.NetworkPersistor.Archiver;
import com.wellato.logger.NetworkPersistor.NetworkPersistorUtil;
import com.wellato.logger.NetworkPersistor.NetworkService;
import com.wellato.logger.NetworkPersistor.NetworkServiceTestUtil;
import com.wellato.logger.NetworkPersistor.iNetworkService;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import java.util.Iterator;
import java.util.List;

/**
 * This class sends logs through the network.
 */
public class NetworkLogPersistor extends BaseLogPersister implements NetworkService.CallBack {

    /**
     * This networkService holds the network layer instance, either the real one or a mocked one for testing.
     */
    private iNetworkService networkService;
    /**
     * This failedLogsAvailable boolean variable is to check failed logs are available or not.
     */
    private boolean failedLogsAvailable = false;
    /**
     * Persistor config properties for Network Persister.
     */
    protected static IPersistor properties;

    /**
     * This is a common interface for all types of persisters to Configure and Initialize their properties and the behaviour.
     *
     * @param persistor properties
     * @param networkLogPersistor persister to update, may be null
     */
    public static void updateConfig(IPersistor persistor, NetworkLogPersistor networkLogPersistor) {
        // The config is kept statically, so a persister built later still sees it when it calls
        // updateConfig itself.
        properties = persistor;
        if (networkLogPersistor != null)
            networkLogPersistor.updateConfig();
    }

    /**
     * Applies the stored network persister config to the network layer.
     */
    private void updateConfig() {
        // Throws ClassCastException if a non-network IPersistor was stored; null config leaves
        // everything unchanged.
        NetworkPersistorConfig netpersister = (NetworkPersistorConfig) properties;
        if (netpersister != null) {
            String url = netpersister.getUrl();
            // A null or empty URL keeps whatever URL the network layer already has.
            if (url != null && !url.isEmpty()) {
                NetworkPersistorUtil.setURL(url);
            }
            Integer networkBufferSize = netpersister.getBufferSize();
            if (networkBufferSize != null) {
                NetworkPersistorUtil.setMaxBufferSize(networkBufferSize);
            }
            // Only an explicit true or false swaps the network layer; null keeps the current
            // instance.
            Boolean setTestMode=netpersister.getShouldMockNetworkCalls();
            if(setTestMode!=null) {
                setNetworkServiceInstance(setTestMode);
            }
        }
    }

    /**
     * This function is for setting mocked object of networkService for testing logger.
     *
     * @param setTestMode
     */
    private void setNetworkServiceInstance(boolean setTestMode) {
        if (setTestMode) {
            networkService = NetworkServiceTestUtil.getInstance();
        } else {
            networkService = NetworkService.getInstance();
        }
    }

    /**
     * This function is to depict the format of log to be sent.
     *
     * @param stmt
     * @return StringBuilder
     * @throws LogFormatException
     */
    @Override
    public StringBuilder format(LogStatement stmt) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(stmt, true);
        } catch (LoggerException logException) {
            // Wraps any formatting failure so callers only see LogFormatException.
            throw new LogFormatException(logException,false);
        }
    }

    /**
     * This function is to persist the log data.
     *
     * @param data
     */
    @Override
    public void persist(String data) throws LogPersistException {
        sendChunk(data);
    }

    /**
     * This function is to format and persist the data.
     *
     * @param objsList
     * @throws LoggerException
     */
    @Override
    public void formatAndPersist(List<LogStatement> objsList) throws LoggerException {
        // All statements go out as one newline-separated payload, so one network call covers the
        // whole list.
        StringBuilder builder = new StringBuilder();
        Iterator<LogStatement> iterator = objsList.iterator();

        while (iterator.hasNext()) {
            LogStatement logStatement = iterator.next();
            builder.append(this.format(logStatement));
            builder.append("\n");
        }

        // An empty list sends nothing, so no empty request reaches the network layer.
        if (builder.length() != 0) {
            this.persist(builder.toString());
        }
    }

    /**
     * This function is for sending data through network service.
     *
     * @param dataToSend
     * @throws LogPersistException
     */
    private void sendChunk(String dataToSend) throws LogPersistException {
        // The network layer is picked lazily, so logging works without a mock-mode setting as long
        // as the real service instance exists.
        if(networkService==null){
            if(NetworkService.getInstance()==null){
                throw new LogPersistException(200, "Config is mandatory for network layer",null, false);
            }else{
                networkService = NetworkService.getInstance();
            }
        }
        // The result comes back through networkCallback, which archives the chunk on failure.
        networkService.send(dataToSend, this);
    }

    /**
     * This function is for adding failed logs to archiver and set archived available flag true.
     *
     * @param str
     */
    private void enqueueFailedLogsAndSetFlag(String str) {
        Archiver.getInstance().enqueue(str);
        // The flag lets the next successful send replay the archive, instead of checking it on
        // every callback.
        failedLogsAvailable = true;
    }

    /**
     * This function is for populating archived data into queue for send through network.
     */
    private void populateFailedLogsIntoQueue() {
        String queInString = null;
        try {
            // Drains the archive until dequeue returns null; each resend calls back again, so a
            // resend that fails goes back into the archive.
            while ((queInString = Archiver.getInstance().dequeue()) != null) {
                sendChunk(queInString);
            }
        } catch (LogPersistException e) {
            // A persist error stops the drain; logs still in the archive wait for a later
            // successful send.
            LoggerUtils.handleException(e);
        }
    }

    /**
     * This function is for handling network service callback.
     *
     * @param isLogsSent
     * @param str
     */
    @Override
    public void networkCallback(Boolean isLogsSent, String str) {
        // Auto-unboxing throws NullPointerException if the callback passes a null status.
        if (isLogsSent) {
            if (failedLogsAvailable) {
                populateFailedLogsIntoQueue();
                // Cleared after the drain, so a resend that fails during the drain and sets the
                // flag again is then hidden until the next failure.
                failedLogsAvailable = false;
            }
        } else {
            enqueueFailedLogsAndSetFlag(str);
        }
    }

    @Override
    public void receivedStatement(LogStatement stmt) {
    }
}
