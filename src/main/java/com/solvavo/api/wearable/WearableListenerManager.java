package com.solvavo.api.wearable;

import com.solvavo.vm.Function;

/**
 * The foreground data item and message listeners of kony.wearable: a facade over the listener
 * statics of KonyWearableListenerService, which receives the events and calls them. The error
 * callbacks are taken for the script API's shape; the service is declared in the manifest and
 * has no connection of its own that could fail.
 */
public final class WearableListenerManager {
    private static WearableListenerManager instance;

    private WearableListenerManager() {
    }

    public static synchronized WearableListenerManager getInstance() {
        if (instance == null) {
            instance = new WearableListenerManager();
        }
        return instance;
    }

    public void addDataItemListener(Function listener, Function errorCallback) {
        KonyWearableListenerService.setDataItemListener(listener);
    }

    public void removeDataItemListener() {
        KonyWearableListenerService.setDataItemListener(null);
    }

    public void addMessageListener(Function listener, Function errorCallback) {
        KonyWearableListenerService.setMessageItemListener(listener);
    }

    public void removeMessageListener() {
        KonyWearableListenerService.setMessageItemListener(null);
    }
}
