package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Intent;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the HTTP work queued for KNYHttpJobIntentService, as the job scheduler does on a device:
 * Robolectric's JobScheduler keeps enqueued work without ever running it.
 */
public final class PendingHttpJobs {

    private final Set<String> started = new HashSet<>();
    private KNYHttpJobIntentService service;

    /** Hands every queued request not handed on yet to the service. */
    public void runQueued() throws Exception {
        Map<?, ?> handlers = (Map<?, ?>) staticField("serviceHandlers");
        for (Object key : handlers.keySet().toArray()) {
            if (started.add((String) key)) {
                if (service == null) {
                    service = Robolectric.buildService(KNYHttpJobIntentService.class).create().get();
                }
                Intent work = new Intent((String) staticField("ACTION_HTTP_CONNECTION"));
                work.putExtra((String) staticField("SERVICE_HANDLER_KEY"), (String) key);
                work.putExtra("INTENT_ID", started.size());
                service.onHandleWork(work);
            }
        }
    }

    private static Object staticField(String name) throws Exception {
        Field field = KNYHttpJobIntentService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
