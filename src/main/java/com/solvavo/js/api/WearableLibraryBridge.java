/*
 * Maps script calls in one namespace onto wearable data-item, message, node and capability
 * operations. The host reads getMethods and getNameSpace, then calls execute with the position of
 * the chosen name and the script's argument array. execute checks each argument's count, nil-ness
 * and type, throwing a LuaError or turning an optional nil into Java null. It then forwards the
 * converted values to WearableClient, WearableListenerManager or the static setters of
 * KonyWearableListenerService. Only the getConnectedNodes branch hands a value back to the script;
 * every other branch returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.api.wearable.WearableClient;
import com.solvavo.api.wearable.WearableListenerManager;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import app.layout.ImageData;
import app.layout.LuaValues;

/**
 * Its only field is the name table, so execute keeps nothing between calls and each call depends
 * only on its index and arguments.
 */
public final class WearableLibraryBridge
implements Library {
    /**
     * Each name's position is the methodIndex that execute switches on: index 0 is putDataItem and
     * index 12 is openAppListingInPlayStoreOnRemoteDevice. Reordering or inserting names without
     * renumbering the cases would send script calls to the wrong branch.
     */
    private String[] methodNames = new String[]{"putDataItem", "addForegroundDataItemListener", "setDataItemListener", "removeForegroundDataItemListener", "sendMessage", "addForegroundMessageListener", "setMessageListener", "removeForegroundMessageListener", "getConnectedNodes", "addCapabilityChangeListener", "removeCapabilityChangeListener", "getCapabilityAsync", "openAppListingInPlayStoreOnRemoteDevice"};

    @Override
    public final String[] getMethods() {
        // The array itself is returned, not a copy, so the host sees exactly the order the switch
        // expects.
        return this.methodNames;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        Object[] result = null;
        switch (methodIndex) {
            case 0: {
                LuaTable options;
                String path;
                Function statusCallback;
                LuaTable payloadTable;
                // The length test comes first so that args[0] to args[2] can be read below without
                // going out of bounds. A null array takes the same error path as a short one.
                if (args == null || args.length < 3) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.putDataItem()");
                }
                // A script nil and a Java null are both treated as absent. This check runs before
                // the conversion so that a missing path reports "can't be null" rather than a type
                // error.
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() can't be null ");
                }
                // type 2 converts the argument to a string, or yields null when it cannot
                Object pathValue = LuaValues.getElement(args[0], 2);
                if (pathValue == null) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
                }
                // The cast holds because a non-null result from the conversion above is a string.
                path = (String)pathValue;
                // For example, "/sensor/hr" passes this check, while "sensor/hr" throws code 101.
                if (!path.startsWith("/")) {
                    throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
                }
                // The payload slot must exist, because of the length check, but may hold nil. In
                // that case null is forwarded as the payload table.
                if (args[1] == LuaNil.nil || args[1] == null) {
                    payloadTable = null;
                } else {
                    if (!(args[1] instanceof LuaTable)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
                    }
                    payloadTable = (LuaTable)args[1];
                    // A table with no entries in its map is rejected even though nil is accepted,
                    // so {} throws while nil sends a null payload.
                    if (payloadTable.map.size() == 0) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem(): Expected type is object with key:value pair's");
                    }
                }
                if (args[2] == LuaNil.nil || args[2] == null) {
                    statusCallback = null;
                } else {
                    if (!(args[2] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
                    }
                    statusCallback = (Function)args[2];
                }
                // The options slot is the only one that may be left out. With exactly three
                // arguments the length test short-circuits before args[3] is read.
                if (args.length <= 3 || args[3] == LuaNil.nil || args[3] == null) {
                    options = null;
                } else {
                    if (!(args[3] instanceof LuaTable)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
                    }
                    options = (LuaTable)args[3];
                }
                // The path is always non-null here, while the payload, callback and options may
                // each be null.
                WearableClient.getInstance().sendDataItem(path, payloadTable, statusCallback, options);
                break;
            }
            case 1: {
                Function errorCallback;
                // Two slots are required even though the error callback in the second slot may be
                // nil.
                if (args == null || args.length < 2) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
                }
                if (!(args[0] instanceof Function)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
                }
                Function dataItemReceiver = (Function)args[0];
                if (args[1] == LuaNil.nil || args[1] == null) {
                    errorCallback = null;
                } else {
                    if (!(args[1] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
                    }
                    errorCallback = (Function)args[1];
                }
                // The receiver is always a non-null Function at this point, and the error callback
                // may be null.
                WearableListenerManager.getInstance().addDataItemListener(dataItemReceiver, errorCallback);
                break;
            }
            case 2: {
                Function listener;
                // This test is the same as length < 1: the single slot must be present, but unlike
                // addForegroundDataItemListener it may be nil.
                if (args == null || args.length <= 0) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    // A nil listener is not rejected; null is passed on to the static setter.
                    listener = null;
                } else {
                    if (!(args[0] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
                    }
                    listener = (Function)args[0];
                }
                KonyWearableListenerService.setDataItemListener(listener);
                break;
            }
            case 3: {
                // No argument is read, so a null or empty args array reaches this call. The caller
                // does not say which listener to remove.
                WearableListenerManager.getInstance().removeDataItemListener();
                break;
            }
            case 4: {
                LuaTable options;
                Function statusCallback;
                Object payload;
                if (args == null || args.length < 3) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.sendMessage()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage() can't be null ");
                }
                // This uses the same string conversion as the putDataItem path, and the same
                // leading-slash rule follows.
                Object pathValue = LuaValues.getElement(args[0], 2);
                if (pathValue == null) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
                }
                String path = (String)pathValue;
                if (!path.startsWith("/")) {
                    throw new LuaError(101, "Error", "path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
                }
                if (args[1] == LuaNil.nil || args[1] == null) {
                    payload = null;
                } else {
                    // The payload is not converted. Only a String or an ImageData instance passes,
                    // so a number such as 5 throws code 101 instead of becoming "5".
                    if (!(args[1] instanceof String) && !(args[1] instanceof ImageData)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
                    }
                    // The payload is kept as Object and forwarded uncast, so the receiver must
                    // handle both accepted types.
                    payload = args[1];
                }
                if (args[2] == LuaNil.nil || args[2] == null) {
                    statusCallback = null;
                } else {
                    if (!(args[2] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
                    }
                    statusCallback = (Function)args[2];
                }
                // As in putDataItem, options is the only argument that may be omitted entirely.
                if (args.length <= 3 || args[3] == LuaNil.nil || args[3] == null) {
                    options = null;
                } else {
                    if (!(args[3] instanceof LuaTable)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
                    }
                    options = (LuaTable)args[3];
                }
                WearableClient.getInstance().sendMessage(path, payload, statusCallback, options);
                break;
            }
            case 5: {
                Function errorCallback;
                // Two slots are required, and the listener must be a non-nil Function.
                if (args == null || args.length < 2) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
                }
                if (!(args[0] instanceof Function)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
                }
                Function messageListener = (Function)args[0];
                if (args[1] == LuaNil.nil || args[1] == null) {
                    errorCallback = null;
                } else {
                    if (!(args[1] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
                    }
                    errorCallback = (Function)args[1];
                }
                // This mirrors addForegroundDataItemListener but goes to the message registration
                // on the same manager.
                WearableListenerManager.getInstance().addMessageListener(messageListener, errorCallback);
                break;
            }
            case 6: {
                Function listener;
                if (args == null || args.length <= 0) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setMessageListener()");
                }
                // A nil argument is passed on as null rather than rejected, as in
                // setDataItemListener.
                if (args[0] == LuaNil.nil || args[0] == null) {
                    listener = null;
                } else {
                    if (!(args[0] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
                    }
                    listener = (Function)args[0];
                }
                // The listener goes to a static setter, so the value does not depend on any
                // instance of this bridge.
                KonyWearableListenerService.setMessageItemListener(listener);
                break;
            }
            case 7: {
                // Like removeForegroundDataItemListener, this ignores args entirely.
                WearableListenerManager.getInstance().removeMessageListener();
                break;
            }
            case 8: {
                // The instance is fetched before the static getConnectedNodes call. Its return
                // value is unused.
                WearableClient.getInstance();
                // The array from getConnectedNodes becomes the return value of execute, which
                // makes this the only branch whose result is not null.
                result = WearableClient.getConnectedNodes();
                break;
            }
            case 9: {
                Function errorCallback;
                // Three slots are required: the capability, a non-nil change callback, and an
                // error callback that may be nil.
                if (args == null || args.length < 3) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addCapabilityListener()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityListener() can't be null ");
                }
                // The capability name goes through the same string conversion as message and
                // data-item paths, but no leading slash is required.
                Object capabilityValue = LuaValues.getElement(args[0], 2);
                if (capabilityValue == null) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityListener()");
                }
                String capability = (String)capabilityValue;
                if (args[1] == LuaNil.nil || args[1] == null) {
                    throw new LuaError(101, "Error", "onCapabilityChanged parameter of kony.wearable.addCapabilityListener() can't be null ");
                }
                if (!(args[1] instanceof Function)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityListener()");
                }
                Function onCapabilityChanged = (Function)args[1];
                if (args[2] == LuaNil.nil || args[2] == null) {
                    errorCallback = null;
                } else {
                    if (!(args[2] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityListener()");
                    }
                    errorCallback = (Function)args[2];
                }
                // The capability string and change callback are non-null here, and the error
                // callback may be null.
                WearableClient.getInstance().addCapabilityListener(capability, onCapabilityChanged, errorCallback);
                break;
            }
            case 10: {
                // Only the capability name is needed, and it must be a string.
                if (args == null || args.length <= 0) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.removeCapabilityListener()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityListener() can't be null ");
                }
                Object capabilityValue = LuaValues.getElement(args[0], 2);
                if (capabilityValue == null) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityListener()");
                }
                String capability = (String)capabilityValue;
                // Removal is keyed by the capability string alone, so it matches a listener added
                // under the same string.
                WearableClient.getInstance().removeCapabilityListener(capability);
                break;
            }
            case 11: {
                // Both slots are required and neither may be nil, since this branch has no
                // optional argument.
                if (args == null || args.length < 2) {
                    throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
                }
                Object capabilityValue = LuaValues.getElement(args[0], 2);
                if (capabilityValue == null) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
                }
                String capability = (String)capabilityValue;
                if (args[1] == LuaNil.nil || args[1] == null) {
                    throw new LuaError(101, "Error", "capabilityCallback parameter of getCapabilityAsync can't be null ");
                }
                if (!(args[1] instanceof Function)) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
                }
                Function capabilityCallback = (Function)args[1];
                // The callback is passed on with the capability name, and nothing is returned to
                // the script from this branch.
                WearableClient.getInstance().getCapabilityAsync(capability, capabilityCallback);
                break;
            }
            case 12: {
                Function statusCallback;
                // Three slots are required, but only the status callback in the third may be nil.
                if (args == null || args.length < 3) {
                    throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                }
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error", "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
                }
                Object packageNameValue = LuaValues.getElement(args[0], 2);
                if (packageNameValue == null) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                }
                String appPackageName = (String)packageNameValue;
                if (args[1] == LuaNil.nil || args[1] == null) {
                    throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
                }
                // The node id is converted in the same way as the package name, so a value the
                // conversion cannot turn into a string throws code 101.
                Object nodeIdValue = LuaValues.getElement(args[1], 2);
                if (nodeIdValue == null) {
                    throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                }
                String nodeId = (String)nodeIdValue;
                if (args[2] == LuaNil.nil || args[2] == null) {
                    statusCallback = null;
                } else {
                    if (!(args[2] instanceof Function)) {
                        throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                    }
                    statusCallback = (Function)args[2];
                }
                // Both strings are non-null at this point, and statusCallback may be null.
                WearableClient.getInstance().openAppInPlayStoreOnRemoteDevice(appPackageName, nodeId, statusCallback);
                break;
            }
            // An index outside 0 to 12 does nothing and returns null without raising an error.
            default:
                break;
        }
        // result stays null for every branch except getConnectedNodes.
        return result;
    }

    @Override
    public final String getNameSpace() {
        // The host combines this prefix with the names from getMethods, so a script calls, for
        // example, kony.wearable.sendMessage.
        return "kony.wearable";
    }
}
