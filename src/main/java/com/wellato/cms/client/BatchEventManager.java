package com.wellato.cms.client;

import com.wellato.cms.common.KonyCMSException;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the events in the CMSEvents table and sends the oldest of them, one batch at a time,
 * as a form POST to the metrics URL. A batch is marked with its request ID before it is sent and
 * deleted once the server accepted it; a batch that failed keeps its ID and is sent again as is.
 */
class BatchEventManager {
    static final String TABLE_NAME = "CMSEvents";
    static final int BATCH_SIZE = 50;

    private static String requestID;

    static String getRequestID() {
        return requestID;
    }

    static void addEvents(Vector<Hashtable> events) throws KonyCMSException {
        SQLiteUtil.executeInsert(TABLE_NAME, events);
    }

    static synchronized void sendBatch(final INetworkMetricsCallback callback) throws KonyCMSException {
        int pending = SQLiteUtil.getCountOfEventsWithRequestID();
        final int batchSize = pending > 0 ? pending : BATCH_SIZE;
        if (pending == 0) {
            LinkedHashMap<String, Object> column = new LinkedHashMap<>(2);
            column.put("EventRequestID", MetricsUtility.generateUUID());
            column.put("dataType", ObjectAttributeDataType.TEXT);
            SQLiteUtil.updateBatchWithRequestID(batchSize, new ArrayList<>(Collections.singletonList(column)));
        }
        HashMap<String, Object> order = new HashMap<>(1);
        order.put("EventID", "ASC");
        List<HashMap<String, Object>> rows = SQLiteUtil.fetchDataQuery(TABLE_NAME,
                Arrays.asList("EventJSON", "EventRequestID"), new ArrayList<>(Collections.singletonList(order)), batchSize);
        if (rows.isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        JSONArray events = new JSONArray();
        try {
            for (HashMap<String, Object> row : rows) {
                events.put(new JSONObject(String.valueOf(row.get("EventJSON"))));
            }
        } catch (JSONException e) {
            throw new KonyCMSException("Stored event is not JSON: " + e.getMessage(), e);
        }
        // only the rows of this batch go once it is accepted, not events stored while it was sent
        final int sent = rows.size();
        requestID = String.valueOf(rows.get(0).get("EventRequestID"));
        HashMap<String, Object> body = new HashMap<>(1);
        body.put("events", events.toString());
        MetricsNetworkUtility.POST(KonyCMSSettings.appConfiguration.get("url"), null, MetricsRequestType.TYPE_METRICS, body,
                new INetworkMetricsCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            SQLiteUtil.deleteBatchEventsFromDB(sent);
                        } catch (KonyCMSException e) {
                            callback.onError(e.toString());
                            return;
                        }
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }
                }, KonyCMSClient.getNetworkOptions());
    }
}
