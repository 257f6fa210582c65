/*
 * Turns an operation number and script arguments into changes on an ApmMetricsService. It first
 * picks the service, then switches on the operation. Setter operations write the service fields
 * that addEvent later stamps on each event. Event operations build a field table with put and hand
 * it to addEvent, which may flush a full batch. Only the getters return a value; every other
 * operation returns null.
 */
package com.solvavo.apm;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;
import java.util.UUID;

/**
 * Carries ApmMetricsLib's calls to the APM service: args[0] when it is one, else the one made
 * last. Operations: 0 setSessionId, 1 setUserId, 2 setEventConfig, 3 sendEvent, 4 setFlowTag,
 * 5 getFlowTag, 6 clearFlowTag, 7 reportError, 8 reportHandledException, 9 setEventTracking,
 * 10 getEventTracking, 11 flushEvents, 12 sendCustomMetrics, 16 setBatchSize.
 */
public final class ApmMetricsDispatcher {

    private ApmMetricsDispatcher() {
    }

    public static Object dispatch(int operation, Object[] args) {
        // The operands are read from args[1] onward either way, so args[0] holds that slot even
        // when it is not a service.
        ApmMetricsService service = args.length > 0 && args[0] instanceof ApmMetricsService
                ? (ApmMetricsService) args[0] : ApmMetricsService.current;
        if (service == null) {
            throw new LuaError(104, "Error", "No APM metrics service exists");
        }
        switch (operation) {
            case 0:
                // Without a string argument, a fresh random session id replaces the old one.
                service.sessionId = args.length > 1 && args[1] instanceof String ? (String) args[1] : UUID.randomUUID().toString();
                break;
            case 1:
                service.userId = (String) args[1];
                break;
            case 2:
                service.instant = "Instant".equalsIgnoreCase((String) args[1]);
                if (args.length > 2) {
                    // Script numbers arrive as Double and intValue truncates them; the result is
                    // raised to at least 1, so 0 becomes 1 and 2.7 becomes 2.
                    service.batchSize = Math.max(1, ((Double) args[2]).intValue());
                }
                break;
            case 3:
                Hashtable<Object, Object> fields = new Hashtable<Object, Object>();
                // args[1] is the event type, so the optional fields start at index 2.
                put(fields, "event_subtype", args, 2);
                put(fields, "formID", args, 3);
                put(fields, "widgetID", args, 4);
                put(fields, "metadata", args, 5);
                service.addEvent(args[1].toString(), fields);
                break;
            case 4:
                service.flowTag = (String) args[1];
                break;
            case 5:
                // The script gets nil, not a Java null, when no tag is set.
                return service.flowTag != null ? service.flowTag : LuaNil.nil;
            case 6:
                service.flowTag = null;
                break;
            case 7:
            case 8:
                Hashtable<Object, Object> error = new Hashtable<Object, Object>();
                put(error, "errcode", args, 1);
                put(error, "errmsg", args, 2);
                put(error, "errtype", args, 3);
                put(error, "errdetails", args, 4);
                // Both operations build the same fields and differ only in the event type.
                service.addEvent(operation == 7 ? "Error" : "Exception", error);
                break;
            case 9:
                service.eventTracking = args[1];
                break;
            case 10:
                return service.eventTracking;
            case 11:
                service.flush();
                break;
            case 12:
                Hashtable<Object, Object> custom = new Hashtable<Object, Object>();
                put(custom, "metricsGroup", args, 1);
                put(custom, "metrics", args, 2);
                service.addEvent("Custom", custom);
                // Custom metrics go out at once instead of waiting for a full batch.
                service.flush();
                break;
            case 16:
                service.batchSize = Math.max(1, ((Double) args[1]).intValue());
                break;
        }
        return null;
    }

    private static void put(Hashtable<Object, Object> fields, String key, Object[] args, int index) {
        // An index past the end, or a nil value, leaves the key out of the table.
        Object value = index < args.length ? ApmMetricsService.field(args[index]) : null;
        if (value != null) {
            fields.put(key, value);
        }
    }
}
