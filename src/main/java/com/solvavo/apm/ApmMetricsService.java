package com.solvavo.apm;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.wellato.cms.client.INetworkMetricsCallback;
import com.wellato.cms.client.KonyCMSClient;
import com.wellato.cms.common.KonyCMSException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

/**
 * The APM events of a script (ApmMetricsLib) over an initialised metrics service: each event
 * carries the session and user ids, the flow tag and the client's parameters; events are stored
 * by the metrics client and sent as soon as batchSize of them wait (the reporting mode "Instant"
 * sends each one at once, flushEvents sends what waits).
 */
public class ApmMetricsService extends KonyJSObject {
    static final String TAG = "ApmMetricsService";
    static final int DEFAULT_BATCH_SIZE = 50;
    private static final Set<String> EVENT_TYPES = new HashSet<String>(Arrays.asList(
            "FormEntry", "FormExit", "Touch", "ServiceRequest", "ServiceResponse", "Gesture",
            "Orientation", "Error", "Exception", "Crash", "Custom", "ServiceCall", "AppTransition",
            "AppLoad", "Component"));

    static ApmMetricsService current;

    final MetricsService metrics;
    String sessionId = UUID.randomUUID().toString();
    String userId;
    String flowTag;
    boolean instant;
    int batchSize = DEFAULT_BATCH_SIZE;
    Object eventTracking = LuaNil.nil;
    private int waiting;

    /** args: the metrics service to use; without it the one initialised last. */
    public ApmMetricsService(Object[] args) {
        MetricsService service = args != null && args.length > 0 && args[0] instanceof MetricsService
                ? (MetricsService) args[0] : MetricsService.current;
        if (service == null || service.metricsUrl == null) {
            throw new IllegalStateException("The metrics service is not initialised (initWithServiceDoc)");
        }
        this.metrics = service;
        current = this;
    }

    public static boolean isValidEventType(String type) {
        return EVENT_TYPES.contains(type);
    }

    /** Stores an event of the type with its fields; sends the waiting events when a batch is full. */
    final void addEvent(String type, Hashtable<Object, Object> fields) {
        Hashtable<Object, Object> event = new Hashtable<Object, Object>(this.metrics.clientParams);
        event.putAll(fields);
        event.put("event_type", type);
        event.put("ts", String.valueOf(System.currentTimeMillis()));
        event.put("session_id", this.sessionId);
        if (this.userId != null) {
            event.put("user_id", this.userId);
        }
        if (this.flowTag != null) {
            event.put("flowTag", this.flowTag);
        }
        Vector<Hashtable> events = new Vector<Hashtable>();
        events.add(event);
        try {
            KonyCMSClient.reportEvents(events);
        } catch (KonyCMSException e) {
            KonyApplication.getLogger().log(2, TAG, "event not stored: " + e.getMessage());
            return;
        }
        this.waiting++;
        if (this.instant || this.waiting >= this.batchSize) {
            flush();
        }
    }

    /** Sends the waiting events. */
    final void flush() {
        if (this.waiting == 0) {
            return;
        }
        this.waiting = 0;
        try {
            KonyCMSClient.sendEvents(new SendResultLogger());
        } catch (KonyCMSException e) {
            KonyApplication.getLogger().log(2, TAG, "events not sent: " + e.getMessage());
        }
    }

    /** A script value as an event field: tables as their maps, nil as nothing. */
    static Object field(Object value) {
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            return table.map.isEmpty() && !table.list.isEmpty() ? table.list : table.map;
        }
        return value == null || value == LuaNil.nil ? null : value;
    }

    static final class SendResultLogger implements INetworkMetricsCallback {
        @Override
        public void onSuccess(String response) {
            KonyApplication.getLogger().log(0, TAG, "events sent");
        }

        @Override
        public void onError(String error) {
            KonyApplication.getLogger().log(2, TAG, "events not sent: " + error);
        }
    }
}
