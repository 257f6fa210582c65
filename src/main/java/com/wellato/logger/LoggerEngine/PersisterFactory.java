/*
 * Holds one lazily created instance of each persister kind in static fields and hands them out, so
 * every caller asking for a kind gets the same object. updatePersistorConfig takes a single type
 * per call and pushes settings into the matching persister, while getPersistorList reads a bit
 * mask and returns the selected instances for subscription. The callback variants also install the
 * given callback on their shared instance. Every public method is static synchronized, so lazy
 * creation and callback changes happen under the class lock.
 */
package com.wellato.logger.LoggerEngine;

import com.wellato.logger.LogPersisters.ConsolePersister;
import com.wellato.logger.LogPersisters.FileLogPersister;
import com.wellato.logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.logger.LogPersisters.JSCallbackLogPersister;
import com.wellato.logger.LogPersisters.NativeCallbackLogPersister;
import com.wellato.logger.LogPersisters.NetworkLogPersistor;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.IPersistor;
import com.wellato.logger.UserHelperClasses.LogListener;

import java.util.ArrayList;

/**
 * Handles the task of creating Persisters Based On Demand
 */
public final class PersisterFactory {

    //Persisters
    static FileLogPersister fileLogPersister;
    /**
     * These fields are set only when still null, so each instance lives for the process; identity
     * matters because the accumulator deduplicates subscribers with contains.
     */
    static ConsolePersister consolePersister;
    static NetworkLogPersistor networkLogPersistor;
    static NativeCallbackLogPersister nativeCallbackLogPersister;
    static JSCallbackLogPersister jsCallbackLogPersister;

    private
    PersisterFactory() {
    }

    public static synchronized
    void updatePersistorConfig(IPersistor persistorToUpdate) throws LoggerException {

        // A null persistor is reported as type -1 through the same unsupported-type error, code
        // 205.
        if (persistorToUpdate == null) {
            raiseInvalidPeristerTypeException(-1);
        }

        // persistor types: 1 = file, 2 = console, 4 = network
        switch (persistorToUpdate.getType()) {

            case 1:
                if (fileLogPersister == null) {
                    fileLogPersister = new FileLogPersister();
                }

                FileLogPersister.updateConfig(persistorToUpdate, fileLogPersister);
                break;

            case 2:
                // Console settings are applied statically, so no console instance is created here;
                // getPersistorList creates it when first requested.
                ConsolePersister.updateConfig(persistorToUpdate);
                break;

            case 4:
                if (networkLogPersistor == null) {
                    networkLogPersistor = new NetworkLogPersistor();
                }
                NetworkLogPersistor.updateConfig(persistorToUpdate, networkLogPersistor);
                break;

            default:
                // Types are not masks here: a combined value such as 3 is rejected as "Persister
                // Type 3 Not Supported".
                raiseInvalidPeristerTypeException(persistorToUpdate.getType());
        }
    }

    // pType is a bit mask: 1 = file, 2 = console, 4 = network
    public static synchronized
    ArrayList<ILogAccumulatorListener> getPersistorList(int pType) {
        ArrayList<ILogAccumulatorListener> listenersList = new ArrayList<>();
        // Example: pType 6 adds the console then the network persister, and 0 returns an empty
        // list; the order is always console, file, network.
        if ((pType & 2) == 2) {
            if (consolePersister == null) {
                consolePersister = new ConsolePersister();
            }
            listenersList.add(consolePersister);

        }

        if ((pType & 1) == 1) {
            if (fileLogPersister == null) {
                fileLogPersister = new FileLogPersister();
            }
            listenersList.add(fileLogPersister);
        }

        if ((pType & 4) == 4) {
            if (networkLogPersistor == null) {
                networkLogPersistor = new NetworkLogPersistor();
            }
            listenersList.add(networkLogPersistor);
        }
        return listenersList;
    }


    public synchronized static
    ArrayList<ILogAccumulatorListener> getNativeCallbackLogPersistor(LogListener nativeLogCallbackObject) {
        ArrayList<ILogAccumulatorListener> listenersList = new ArrayList<>();

        if (nativeCallbackLogPersister == null)
            nativeCallbackLogPersister = new NativeCallbackLogPersister();
        // The callback is replaced on every call, null included, because one shared instance
        // serves all callers.
        nativeCallbackLogPersister.setLogListener(nativeLogCallbackObject);
        listenersList.add(nativeCallbackLogPersister);

        return listenersList;
    }

    public static synchronized
    ArrayList<ILogAccumulatorListener> getJSCallbackLogPersistor(Object JSLogCallbackObject) {
        ArrayList<ILogAccumulatorListener> listenersList = new ArrayList<>();

        if (jsCallbackLogPersister == null)
            jsCallbackLogPersister = new JSCallbackLogPersister();
        // As in the native case, the shared JS persister keeps whichever callback was passed last,
        // possibly null.
        jsCallbackLogPersister.setLogListener(JSLogCallbackObject);
        listenersList.add(jsCallbackLogPersister);

        return listenersList;
    }

    private static
    void raiseInvalidPeristerTypeException(int pType) throws LoggerException {
        LoggerUtils.throwLoggerException(205, "Persister Type " + pType + " Not Supported");
    }
}
