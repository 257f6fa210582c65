/*
 * Stands in for Wearable of Google Play services' wearable library
 * (com.google.android.gms:play-services-wearable): its data layer needs the Play services app and a
 * paired watch. This one keeps the data layer in memory: the nodes paired with pairNode (until
 * unpairNode), the data items put (delivered as a change to the app's own WearableListenerService,
 * as the data layer reports local changes too), the messages sent to each node (read with
 * messagesTo) and the capability listeners. sendFromNode plays a paired node sending a message to
 * this app. Assets are not carried. Results come back through the main looper as the real
 * client's do.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Wearable {
    /** The id of this device's node: the host of the data items it puts. */
    public static final String LOCAL_NODE_ID = "local";

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {}, new Api.ClientKey<Api.Client>());

    private static final Map<String, PairedNode> nodes = new LinkedHashMap<>();
    private static final Map<Uri, DataItem> dataItems = new LinkedHashMap<>();
    private static final List<Object[]> capabilityListeners = new ArrayList<>();
    private static int nextRequestId = 1;

    public static final DataApi DataApi = api(DataApi.class, (name, args) -> {
        if (name.equals("putDataItem")) {
            GoogleApiClient client = (GoogleApiClient) args[0];
            PutDataRequest request = (PutDataRequest) args[1];
            Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE_ID).path(request.getUri().getPath()).build();
            DataItem item = new Item(uri, request.getData());
            synchronized (nodes) {
                dataItems.put(uri, item);
            }
            // The listener service gets this change at once, on the calling thread and before
            // putDataItem returns, whereas the real data layer calls WearableListenerService later
            // on a background thread.
            deliver(client.getContext(), "com.google.android.gms.wearable.DATA_CHANGED", uri,
                    service -> service.onDataChanged(new DataEventBuffer(Collections.singletonList(new Change(item)))));
            return result(DataApi.DataItemResult.class, Status.RESULT_SUCCESS, item);
        }
        // Other DataApi calls, such as getDataItems or deleteDataItems, throw here, though the
        // real API offers them.
        return unsupported(name);
    });

    public static final MessageApi MessageApi = api(MessageApi.class, (name, args) -> {
        if (name.equals("sendMessage")) {
            String nodeId = (String) args[1];
            synchronized (nodes) {
                PairedNode node = nodes.get(nodeId);
                if (node == null) {
                    return result(MessageApi.SendMessageResult.class,
                            new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED), -1);
                }
                int requestId = nextRequestId++;
                node.inbox.add(new Message(requestId, (String) args[2], LOCAL_NODE_ID, (byte[]) args[3]));
                return result(MessageApi.SendMessageResult.class, Status.RESULT_SUCCESS, requestId);
            }
        }
        return unsupported(name);
    });

    public static final NodeApi NodeApi = api(NodeApi.class, (name, args) -> {
        if (name.equals("getConnectedNodes")) {
            synchronized (nodes) {
                return result(NodeApi.GetConnectedNodesResult.class, Status.RESULT_SUCCESS,
                        new ArrayList<Node>(nodes.values()));
            }
        }
        return unsupported(name);
    });

    public static final CapabilityApi CapabilityApi = api(CapabilityApi.class, (name, args) -> {
        switch (name) {
            case "addCapabilityListener":
                synchronized (nodes) {
                    capabilityListeners.add(new Object[] {args[2], args[1]});
                }
                return done(Status.RESULT_SUCCESS);
            case "removeCapabilityListener":
                synchronized (nodes) {
                    capabilityListeners.removeIf(entry -> entry[0].equals(args[2]) && entry[1] == args[1]);
                }
                return done(Status.RESULT_SUCCESS);
            case "getCapability":
                // The node filter argument is ignored: every paired node that advertises the
                // capability is returned, while the real API narrows the set for FILTER_REACHABLE.
                return result(CapabilityApi.GetCapabilityResult.class, Status.RESULT_SUCCESS, capability((String) args[1]));
            default:
                return unsupported(name);
        }
    });

    /** For tests, playing the watch: pairs (or replaces) a connected node with its capabilities. */
    public static void pairNode(String id, String displayName, String... capabilities) {
        List<Object[]> listeners;
        synchronized (nodes) {
            nodes.put(id, new PairedNode(id, displayName, capabilities));
            listeners = new ArrayList<>(capabilityListeners);
        }
        for (Object[] entry : listeners) {
            if (Set.of(capabilities).contains(entry[0])) {
                CapabilityInfo info = capability((String) entry[0]);
                new Handler(Looper.getMainLooper()).post(
                        () -> ((CapabilityApi.CapabilityListener) entry[1]).onCapabilityChanged(info));
            }
        }
    }

    /** For tests, playing the watch: a paired node leaves. */
    public static void unpairNode(String id) {
        // No capability listener hears of the leave, unlike the real data layer, which reports a
        // capability change when a node that advertises it disconnects.
        synchronized (nodes) {
            nodes.remove(id);
        }
    }

    /** For tests, playing the watch: the messages this app sent to a paired node. */
    public static List<MessageEvent> messagesTo(String nodeId) {
        synchronized (nodes) {
            return new ArrayList<MessageEvent>(nodes.get(nodeId).inbox);
        }
    }

    /** For tests, playing the watch: a paired node sends this app a message. */
    public static void sendFromNode(Context context, String nodeId, String path, byte[] data) {
        MessageEvent message = new Message(0, path, nodeId, data);
        deliver(context, "com.google.android.gms.wearable.MESSAGE_RECEIVED",
                new Uri.Builder().scheme("wear").authority(nodeId).path(path).build(), service -> service.onMessageReceived(message));
    }

    /** Hands an event to each listener service of the app whose filter takes the action and uri. */
    private static void deliver(Context context, String action, Uri uri, Consumer<WearableListenerService> event) {
        Intent intent = new Intent(action, uri).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            WearableListenerService service;
            try {
                // Each event gets a freshly built service instance, created and destroyed around
                // the single call, rather than a service the system keeps bound.
                service = (WearableListenerService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            service.attach(context.getApplicationContext());
            service.onCreate();
            event.accept(service);
            service.onDestroy();
        }
    }

    private static CapabilityInfo capability(String name) {
        Set<Node> advertising = new HashSet<>();
        synchronized (nodes) {
            for (PairedNode node : nodes.values()) {
                if (node.capabilities.contains(name)) {
                    advertising.add(node);
                }
            }
        }
        return new CapabilityInfo() {
            public String getName() {
                return name;
            }

            public Set<Node> getNodes() {
                return advertising;
            }
        };
    }

    private interface Call {
        Object invoke(String name, Object[] args);
    }

    private static <T> T api(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(Wearable.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? objectMethod(proxy, method.getName(), args) : call.invoke(method.getName(), args)));
    }

    /** A result of the given type: its status, and the value every other getter answers. */
    private static <R extends Result> PendingResult<R> result(Class<R> type, Status status, Object value) {
        return done(type.cast(Proxy.newProxyInstance(Wearable.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? objectMethod(proxy, method.getName(), args)
                        : method.getName().equals("getStatus") ? status : value)));
    }

    private static <R extends Result> PendingResult<R> done(R result) {
        return new PendingResult<R>() {
            public R await() {
                return result;
            }

            public R await(long time, TimeUnit unit) {
                return result;
            }

            // Cancel does nothing, and the timed setResultCallback below ignores its timeout, so
            // no timeout status is ever given.
            public void cancel() {
            }

            public boolean isCanceled() {
                return false;
            }

            public void setResultCallback(ResultCallback<? super R> callback) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
            }

            public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
                setResultCallback(callback);
            }
        };
    }

    private static Object unsupported(String name) {
        throw new UnsupportedOperationException(name + " is not offered by the in-memory data layer");
    }

    private static Object objectMethod(Object proxy, String name, Object[] args) {
        switch (name) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                return "Wearable stand-in";
        }
    }

    private static final class PairedNode implements Node {
        final String id;
        final String displayName;
        final Set<String> capabilities;
        final List<MessageEvent> inbox = new ArrayList<>();

        PairedNode(String id, String displayName, String[] capabilities) {
            this.id = id;
            this.displayName = displayName;
            this.capabilities = Set.of(capabilities);
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getId() {
            return id;
        }

        /**
         * This is always true here, while the real Node reports whether the node is directly
         * connected.
         */
        public boolean isNearby() {
            return true;
        }
    }

    private static final class Message implements MessageEvent {
        final int requestId;
        final String path;
        final String sourceNodeId;
        final byte[] data;

        Message(int requestId, String path, String sourceNodeId, byte[] data) {
            this.requestId = requestId;
            this.path = path;
            this.sourceNodeId = sourceNodeId;
            this.data = data;
        }

        public int getRequestId() {
            return requestId;
        }

        public String getPath() {
            return path;
        }

        public String getSourceNodeId() {
            return sourceNodeId;
        }

        public byte[] getData() {
            return data;
        }
    }

    private static final class Item implements DataItem {
        final Uri uri;
        byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        public Uri getUri() {
            return uri;
        }

        public byte[] getData() {
            return data;
        }

        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        public Map<String, DataItemAsset> getAssets() {
            return Collections.emptyMap();
        }

        /**
         * This returns the item itself rather than a frozen copy, so a later setData shows through
         * in anything that froze it.
         */
        public DataItem freeze() {
            return this;
        }

        public boolean isDataValid() {
            return true;
        }
    }

    private static final class Change implements DataEvent {
        final DataItem item;

        Change(DataItem item) {
            this.item = item;
        }

        public int getType() {
            return TYPE_CHANGED;
        }

        public DataItem getDataItem() {
            return item;
        }

        public DataEvent freeze() {
            return this;
        }

        public boolean isDataValid() {
            return true;
        }
    }
}
