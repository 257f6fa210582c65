/*
 * Bridges script-side calls to the Wearable Data Layer: data items, messages, capability queries
 * and watches, and opening a store listing on a paired device. Each send or watch builds a
 * WearableConnection subclass that owns its own GoogleApiClient and starts connecting. It does its
 * real work in onConnected once the client is up. The singleton keeps every live sender or watcher
 * in a collection, so it stays referenced until its own disconnect removes it. Results go back as
 * integer codes or node tables, posted with the script callback to the main handler.
 */
package com.solvavo.api.wearable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.layout.ImageData;
import app.layout.LuaValues;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public final class WearableClient{
    public static String TAG = "KonyWearable";
    /**
     * Size threshold in bytes (100 KiB). Larger image data is sent as an Asset by data items and
     * refused with code 11 by messages.
     */
    private static int maxPayloadBytes = 102400;
    private static WearableClient instance;
    /**
     * Holds each DataItemSender from sendDataItem until its disconnect removes it. The Vector is
     * created on first use.
     */
    private Vector<DataItemSender> dataItemSenders;
    /**
     * Same lifetime rule for the MessageSender instances created by sendMessage.
     */
    private Vector<MessageSender> messageSenders;
    /**
     * Watchers are keyed by capability name, so removeCapabilityListener can find and disconnect
     * the one registered under that name.
     */
    private Hashtable<String, CapabilityWatcher> capabilityWatchers;


    public static WearableClient getInstance() {
        if ( instance == null ) {
            instance = new WearableClient();
        }

        return instance;
    }

    /**
     * Synchronous node listing: it blocks up to 500 ms to connect a throwaway client, then blocks
     * again until the node list arrives. It always returns a one-element array: a LuaTable with
     * one entry per node, or an empty Vector. For two connected nodes the table holds two entries,
     * each with displayName, nodeId and isNearby.
     */
    public static Object[] getConnectedNodes() {
        KonyApplication.getLogSink().log(0, TAG, "getConnectedNodes is called ");

        GoogleApiClient apiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();

        ConnectionResult connectionResult = apiClient.blockingConnect(500, TimeUnit.MILLISECONDS);
        if ( !connectionResult.isSuccess() ) {
            return (new Object[] {new Vector()});
        }

        Object val = null;

        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
        List<Node> nodesList = nodes.getNodes();
        apiClient.disconnect();
        if ( nodesList.size() > 0 ) {
            val = new LuaTable(nodesList.size(), 0);
            Iterator nodeIterator = nodesList.iterator();

            while(nodeIterator.hasNext()) {
                Node node = (Node)nodeIterator.next();
                LuaTable nodeTable = new LuaTable(0, 3);
                nodeTable.setTable("displayName", node.getDisplayName());
                nodeTable.setTable("nodeId", node.getId());
                nodeTable.setTable("isNearby", node.isNearby());
                ((LuaTable)val).add(nodeTable);
            }
        }

        // val stays null only for an empty node list, which gives the same empty-Vector result as
        // a failed connect.
        return (val==null) ? new Object[] {new Vector()} : new Object[] {val};
    }


    /**
     * Starts connecting and then registers the sender. The put itself happens later in
     * DataItemSender.onConnected, and the outcome reaches callback as a result code.
     */
    public final void sendDataItem(String path, LuaTable dataMap, Function callback, LuaTable options) {
        DataItemSender dataItem = new DataItemSender(path, dataMap, callback, options);
        dataItem.connect();

        if(dataItemSenders == null) {
            dataItemSenders = new Vector<DataItemSender>();
        }

        dataItemSenders.add(dataItem);
    }

    // Reads the image content as raw bytes: byte data as is, bitmaps as PNG, anything else from its stream.
    private static byte[] parseBytes(ImageData imgObj) {
        KonyApplication.getLogSink().log(0, TAG, "KonyDataItem:parseBytes() is called ");
        if ( imgObj == null ) {
            return null;
        }

        byte[] bytes = null;
        // The content type decides the source: one code means getData already holds a byte array,
        // another means it holds a Bitmap, and every other type is read from getInputStream.
        int contentType = imgObj.getContentType();
        if ( contentType == 1005 ) {
            bytes = (byte[]) imgObj.getData();
        } else if ( contentType == 1004 ) {
            Bitmap bitmap = (Bitmap) imgObj.getData();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument, so the encoded bytes do not depend
            // on the 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            bytes = outStream.toByteArray();
            LuaValues.closeQuietly(outStream);
        } else {
            InputStream inStream = null;
            BufferedInputStream bufferedStream = null;
            ByteArrayOutputStream outStream = null;
            try {
                inStream = imgObj.getInputStream();
                // A null stream gives the same null result as a null imgObj.
                if ( inStream == null ) {
                    return null;
                }

                bufferedStream = new BufferedInputStream(inStream);
                outStream = new ByteArrayOutputStream();
                // Copies at most 5120 bytes per read until read returns -1. For example, a
                // 12000-byte stream could arrive as 5120, 5120 and 1760 bytes.
                byte[] buffer = new byte[5120];
                int read;
                while ( (read = inStream.read(buffer, 0, 5120)) != -1 ) {
                    outStream.write(buffer, 0, read);
                }

                outStream.flush();
                bytes = outStream.toByteArray();
            } catch (IOException e) {
                KonyApplication.getLogSink().log(0, TAG, "" + e.getMessage());
            } finally {
                LuaValues.closeQuietly(bufferedStream);
                LuaValues.closeQuietly(inStream);
                LuaValues.closeQuietly(outStream);
            }
        }

        return bytes;
    }


    /**
     * A non-static inner class, so it can reach the owning WearableClient and its dataItemSenders
     * list. One instance carries one put request from connect to disconnect.
     */
    final class DataItemSender extends WearableConnection {
        /**
         * Read only for the isUrgent flag.
         */
        private LuaTable options;
        private WearableClient owner;
        private String path;
        private LuaTable dataMap;

        DataItemSender(String path, LuaTable dataMap, Function callback, LuaTable options) {
            super(callback);
            this.owner = WearableClient.this;
            this.path = path;
            this.dataMap = dataMap;
            this.options = options;
        }

        /**
         * Builds a PutDataMapRequest at path from the Lua table and submits it after the client
         * connects. Each entry is tried as Double, then boolean, then String, then ImageData, and
         * the first match wins. Values of any other type are dropped without error. With a null
         * dataMap, an empty item is still put at path.
         */
        public final void onConnected(@Nullable Bundle bundle) {
            KonyApplication.getLogSink().log(0, WearableClient.TAG, "KonyDataItem: sendDataItem() is called ");
            PutDataMapRequest konyDataMap = PutDataMapRequest.create(this.path);
            DataMap putDataMap = konyDataMap.getDataMap();
            if ( this.dataMap != null ) {
                Hashtable<String, Object> keyValuePairs = dataMap.map;
                Iterator iKey = keyValuePairs.keySet().iterator();

                while(iKey.hasNext()) {
                    String key = (String)iKey.next();
                    Object value = keyValuePairs.get(key);
                    if ( value instanceof Double ) {
                        putDataMap.putDouble(key, ((Double) value).doubleValue());
                        continue;
                    }

                    // A non-null result from toBoolean is taken as the entry's boolean value.
                    Object boolVal = LuaValues.toBoolean(value);
                    if ( boolVal != null ) {
                        putDataMap.putBoolean(key, ((Boolean) boolVal).booleanValue());
                        continue;
                    }

                    if ( value instanceof String ) {
                        putDataMap.putString(key, (String) value);
                        continue;
                    }

                    if ( value instanceof ImageData) {
                        // createAsset returns an Asset, a byte array or null. A null result, from
                        // a missing file or unreadable image, drops the key.
                        Object asset = this.createAsset((ImageData) value);
                        if ( asset instanceof Asset ) {
                            putDataMap.putAsset(key, (Asset)asset);
                            continue;
                        }

                        if ( asset instanceof byte[] ) {
                            putDataMap.putByteArray(key, (byte[])asset);
                        }
                    }
                }
            }

            PutDataRequest request = konyDataMap.asPutDataRequest();
            // Only an isUrgent value that asBoolean turns into true marks the request urgent. An
            // absent or false value leaves the default.
            if ( this.options != null ) {
                Object b = LuaValues.toBoolean(this.options.getTable("isUrgent"));
                if ( b != null && ((Boolean) b).booleanValue() ) {
                    request.setUrgent();
                }
            }

            PendingResult result = Wearable.DataApi.putDataItem(this.apiClient, request);
            // The callback reports the status and then disconnects this sender, which also removes
            // it from dataItemSenders.
            result.setResultCallback(new DataItemResultCallback(this));
        }

        // Returns an Asset, or the raw bytes when they fit in the payload limit.
        private  Object createAsset(ImageData imgObj) {
            Object assetObj = null;
            int def = imgObj.getContentType();
            // Two content types carry a File location and one carries a URI string. All other
            // types are read into bytes.
            if ( def != 1002 && def != 1000 ) {
                if ( def == 1003 ) {
                    assetObj = Asset.createFromUri(Uri.parse((String) imgObj.getLocation()));
                } else {
                    byte[] bytes = parseBytes(imgObj);
                    // A 150000-byte image exceeds 102400 and becomes an Asset. A 50000-byte image
                    // is returned as the raw array and stored with putByteArray.
                    if ( bytes != null && bytes.length > maxPayloadBytes ) {
                        assetObj = Asset.createFromBytes(bytes);
                    } else {
                        assetObj = bytes;
                    }
                }
            } else {
                File file = (File) imgObj.getLocation();

                ParcelFileDescriptor descriptor;
                try {
                    // Opens the file as a descriptor with a fixed mode flag. A missing file is
                    // logged and yields null.
                    descriptor = ParcelFileDescriptor.open(file, 268435456);
                } catch (FileNotFoundException e) {
                    KonyApplication.getLogSink().log(0, WearableClient.TAG, e.getMessage());
                    return null;
                }

                assetObj = Asset.createFromFd(descriptor);
            }

            return assetObj;
        }

        /**
         * Extends the base teardown by removing this sender from the owner's list.
         * DataItemResultCallback calls this after reporting.
         */
        public final void disconnect() {
            super.disconnect();
            this.owner.dataItemSenders.remove(this);
        }
    }


    /**
     * Follows the same connect-then-register pattern as sendDataItem. The message may be a String
     * or ImageData, and MessageSender.onConnected does the send.
     */
    public final void sendMessage(String path, Object message, Function callback, LuaTable options) {
        MessageSender sender = new MessageSender(path, message, callback, options);
        sender.connect();

        if ( this.messageSenders == null ) {
            this.messageSenders = new Vector<MessageSender>();
        }

        this.messageSenders.add( sender );
    }

    /**
     * successCallback receives capability change notifications. failCallback receives the integer
     * result codes from the base connection's error paths.
     */
    public final void addCapabilityListener(String capabilityName, Function successCallback, Function failCallback) {
        CapabilityWatcher capabilityWatcher = new CapabilityWatcher(capabilityName, successCallback, failCallback);
        capabilityWatcher.connect();
        if ( this.capabilityWatchers == null ) {
            this.capabilityWatchers = new Hashtable<String, CapabilityWatcher>();
        }

        CapabilityWatcher previousWatcher = this.capabilityWatchers.put(capabilityName, capabilityWatcher );
        if ( previousWatcher != null ) {
            previousWatcher.disconnect();
        }
    }

    /**
     * An unknown name, or a call before any listener was added, does nothing.
     */
    public final void removeCapabilityListener(String capabilityName) {
        if ( this.capabilityWatchers != null ) {
            CapabilityWatcher capabilityWatcher = this.capabilityWatchers.remove(capabilityName);
            if ( capabilityWatcher != null ) {
                capabilityWatcher.disconnect();
            }
        }
    }

    /**
     * Runs CapabilityFetcher on its own thread because it blocks on connect and on the capability
     * query. The result is posted back to callback through the main handler.
     */
    public final void getCapabilityAsync(String capabilityName, Function callback) {
        KonyApplication.getLogSink().log(0, TAG, "getCapabilityAsync is called ");

        (new Thread(new CapabilityFetcher(this, capabilityName, callback))).start();
    }

    public final void openAppInPlayStoreOnRemoteDevice(String appName, String connectedDeviceId, Function callback) {
        KonyApplication.getLogSink().log(0, TAG, "openAppInPlayStoreOnRemoteDevice is called");
        Uri playStoreUri = Uri.parse("market://details?id=" + appName);
        Intent intent = (new Intent(Intent.ACTION_VIEW)).addCategory(Intent.CATEGORY_BROWSABLE).setData(playStoreUri);
        // The Handler is created on the calling thread, so that thread needs a Looper.
        // PlayStoreResultReceiver turns the remote outcome into 0, 14 or 15.
        PlayStoreResultReceiver resultReceiver = new PlayStoreResultReceiver(this, new Handler(), callback);
        RemoteIntent.startRemoteActivity(KonyApplication.getAppContext(), intent, resultReceiver, connectedDeviceId);
    }


    /**
     * Receives the outcome of the resolution dialog shown by
     * WearableConnection.onConnectionFailed, which implements this interface.
     */
    public interface DialogResultListener {

        void onDialogResult(int i);

    }

    /**
     * Carries one message send. path is package-visible because NodeResultCallback reads it, and
     * it reads apiClient from the base class the same way.
     */
    final class MessageSender extends WearableConnection {
        String path;
        private WearableClient owner;
        private Object payload;
        private LuaTable options;
        /**
         * Filled from options in onConnected. Null means broadcast to every connected node.
         */
        private String nodeId;

        MessageSender(String path, Object payload, Function callback, LuaTable options) {
            super(callback);
            this.owner = WearableClient.this;
            this.path = path;
            this.payload = payload;
            this.options = options;
        }

        /**
         * A send to one node gets its own MessageResultCallback; a broadcast gets one for all its
         * sends, which NodeResultCallback calls once they have all answered.
         */
        final ResultCallback<MessageApi.SendMessageResult> createResultCallback(){
            return new MessageResultCallback(this);

        }

        /**
         * Converts the payload to bytes: a String through getBytes in the platform default
         * charset, an ImageData through parseBytes. Any other payload, or null, is sent as null
         * data.
         */
        public final void onConnected(@Nullable Bundle bundle) {
            KonyApplication.getLogSink().log(0, WearableClient.TAG, "KonyMessageItem:sendMessageItem() called");
            byte[] bytes = null;
            if ( this.payload != null ) {
                if ( this.payload instanceof String ) {
                    bytes = ((String) this.payload).getBytes();
                } else if ( this.payload instanceof ImageData ) {
                    bytes = parseBytes((ImageData) this.payload);
                    // An oversized image payload is rejected before any send: callback gets 11 and
                    // the connection is closed.
                    if ( bytes != null && bytes.length > maxPayloadBytes ) {
                        this.sendResult(11);
                        this.disconnect();
                        return;
                    }
                }
            }

            if ( this.options != null ) {
                // A non-null getElement result is cast to String and used as the single target node.
                Object node = LuaValues.getElement(this.options.getTable("nodeId"), 2);
                if ( node != null ) {
                    this.nodeId = (String) node;
                }
            }

            // Without a target node the message goes to every connected node.
            if ( this.nodeId != null ) {
                PendingResult pendingResult = Wearable.MessageApi.sendMessage(this.apiClient, this.nodeId, this.path, bytes);
                pendingResult.setResultCallback(this.createResultCallback());
            } else {
                // Broadcast path: it first lists the connected nodes asynchronously, then
                // NodeResultCallback sends to each one.
                PendingResult result = Wearable.NodeApi.getConnectedNodes(this.apiClient);
                result.setResultCallback(new NodeResultCallback(this, bytes));
            }

        }

        /**
         * Removes this sender from messageSenders after the base disconnect. It is reached from
         * MessageResultCallback, from the oversize path above or from NodeResultCallback when no
         * node is connected.
         */
        public final void disconnect() {
            super.disconnect();
            this.owner.messageSenders.remove(this);
        }
    }


    /**
     * Keeps a connection open and registered as a capability listener. Changes are pushed to the
     * success callback until removeCapabilityListener disconnects it.
     */
    private final class CapabilityWatcher extends WearableConnection implements CapabilityApi.CapabilityListener {
        private String capabilityName;
        /**
         * Holds the success callback passed to addCapabilityListener. The base class keeps the
         * failure callback.
         */
        private com.solvavo.vm.Function successCallback;

        /**
         * The failure callback goes to the base class for error codes.
         */
        CapabilityWatcher( String capabilityName, Function successCallback, Function failCallback) {
            super(failCallback);
            this.capabilityName = capabilityName;
            this.successCallback = successCallback;
        }

        /**
         * Builds the same node-table shape as getConnectedNodes. One node gives a one-entry table,
         * and no nodes gives an empty Vector.
         */
        public final void onCapabilityChanged(CapabilityInfo capabilityInfo) {
            Object val = null;
            Set<Node> nodesList = capabilityInfo.getNodes();
            if ( nodesList.size() > 0 ) {
                val = new LuaTable(nodesList.size(), 0);
                Iterator nodeIterator = nodesList.iterator();

                while(nodeIterator.hasNext()) {
                    Node node = (Node) nodeIterator.next();
                    LuaTable msg = new LuaTable(0, 3);
                    msg.setTable("displayName", node.getDisplayName());
                    msg.setTable("nodeId", node.getId());
                    msg.setTable("isNearby", node.isNearby());
                    ((LuaTable) val).add(msg);
                }
            } else {
                val = new Vector();
            }

            String name = capabilityInfo.getName();
            // Posts two values to the success callback: key0 is the capability name and key1 is
            // the node collection.
            if ( this.successCallback != null ) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = this.successCallback;
                Bundle msgBundle = new Bundle(4);
                msgBundle.putSerializable("key0", name);
                msgBundle.putSerializable("key1", (Serializable) val);
                msgBundle.putSerializable("hideProgress", Boolean.valueOf(true));
                msgBundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
                message.setData(msgBundle);
                KonyMain.getMainHandler().sendMessage(message);
            }
        }

        public final void onConnected(@Nullable Bundle bundle) {
            // Registration happens only after the connect succeeds. From then on,
            // onCapabilityChanged runs for this capability name.
            CapabilityApi.CapabilityListener capabilityListener = this;
            Wearable.CapabilityApi.addCapabilityListener(this.apiClient, capabilityListener, this.capabilityName);
        }

        /**
         * Overrides the base handler with a no-op, so a suspended watcher reports no error code
         * and is not disconnected.
         */
        public final void onConnectionSuspended(int i) {
        }
    }

}
