package com.solvavo.apm;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.wellato.cms.client.KonyCMSClient;
import com.wellato.cms.common.KonyCMSException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The metrics service of a script (MetricsLib): initWithServiceDoc(appKey, appSecret, serviceDoc)
 * takes the metrics URL from the service document (reportingsvc.session) and sets up the metrics
 * client (com.wellato.cms.client) that stores the events and sends them to that URL. The
 * service initialised last is the one the APM events (ApmMetricsService) go through.
 */
public class MetricsService extends KonyJSObject {
    static MetricsService current;

    String metricsUrl;
    /** The client's parameters (setClientParams), sent with each event. */
    final Hashtable<Object, Object> clientParams = new Hashtable<Object, Object>();

    public MetricsService() {
    }

    /** args: the service, the app key, the app secret and the service document. */
    public void initWithServiceDoc(Object[] args) {
        LuaTable serviceDoc = (LuaTable) args[3];
        Object reporting = serviceDoc.getTable("reportingsvc");
        Object url = reporting instanceof LuaTable ? ((LuaTable) reporting).getTable("session") : null;
        if (!(url instanceof String)) {
            throw new LuaError(101, "Error", "The service document names no metrics URL (reportingsvc.session)");
        }
        HashMap<String, String> configuration = new HashMap<String, String>();
        configuration.put("appkey", String.valueOf(args[1]));
        configuration.put("appsecret", String.valueOf(args[2]));
        configuration.put("url", (String) url);
        Map<String, Object> options = new HashMap<String, Object>();
        // the events go out on the request's own thread, not through the job scheduler
        options.put("backgroundSyncEnabled", Boolean.FALSE);
        try {
            KonyCMSClient.initialize(KonyApplication.getAppContext(), configuration, options);
        } catch (KonyCMSException e) {
            throw new LuaError(102, "Error", "Metrics initialisation failed: " + e.getMessage());
        }
        this.metricsUrl = (String) url;
        current = this;
    }

    /** The URL the events go to, or null before initWithServiceDoc. */
    public Object getMetricsService() {
        return this.metricsUrl;
    }

    public void setClientParams(Hashtable params) {
        this.clientParams.putAll(params);
    }
}
