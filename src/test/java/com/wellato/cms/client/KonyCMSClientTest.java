/*
 * Checks that the metrics client sends stored events in one form-encoded batch and clears them
 * only after a zero opstatus. setUp starts a loopback HTTP server whose handler records the
 * request count, headers and body and answers with the current reply. It then initializes the
 * client with that server's URL and stores two events. Each test sends through the client and
 * waits on the latch until onSuccess or onError counts it down. It then compares what the server
 * saw with what the events table still holds.
 */
package com.wellato.cms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KonyCMSClientTest {

    private HttpServer server;
    /**
     * This field is volatile because the server handler reads it on its own thread, while a test
     * may change it before sending.
     */
    private volatile String reply = "{\"opstatus\":0}";
    /**
     * The handler thread writes these request fields, and the test reads them after the callback
     * latch opens.
     */
    private volatile Headers requestHeaders;
    private volatile String requestBody;
    private volatile int requests;

    private final CountDownLatch done = new CountDownLatch(1);
    private String success;
    private String error;
    private final INetworkMetricsCallback callback = new INetworkMetricsCallback() {
        @Override
        public void onSuccess(String response) {
            success = response;
            done.countDown();
        }

        @Override
        public void onError(String message) {
            error = message;
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the URL built below reads the chosen port
        // back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/metrics", exchange -> {
            requests++;
            requestHeaders = exchange.getRequestHeaders();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The body is read in full before replying, so it can be checked after the request
                // ends.
                in.transferTo(body);
            }
            requestBody = body.toString("UTF-8");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the client gets a fixed-length response rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        HashMap<String, String> appConfiguration = new HashMap<>();
        appConfiguration.put("appkey", "key-1");
        appConfiguration.put("appsecret", "secret-1");
        appConfiguration.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics");
        Map<String, Object> options = new HashMap<>();
        // run on the request's own thread instead of the job scheduler
        options.put("backgroundSyncEnabled", false);
        KonyCMSClient.initialize(RuntimeEnvironment.getApplication(), appConfiguration, options);

        // The two events are named open and tap, in that order, and the first test expects them in
        // the batch in the same order.
        Vector<Hashtable> events = new Vector<>();
        for (String name : new String[] {"open", "tap"}) {
            Hashtable<String, Object> event = new Hashtable<>();
            event.put("name", name);
            events.add(event);
        }
        // The events are reported before any test sends, so every test starts with two stored
        // events.
        KonyCMSClient.reportEvents(events);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send() throws Exception {
        KonyCMSClient.sendEvents(callback);
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void storedEventsGoInOneBatchWithTheMetricsHeaders() throws Exception {
        send();
        assertNull(error);
        assertEquals("{\"opstatus\":0}", success);
        assertEquals(1, requests);
        assertEquals("key-1", requestHeaders.getFirst("X-Kony-App-Key"));
        assertEquals("secret-1", requestHeaders.getFirst("X-Kony-App-Secret"));
        assertEquals(KonyCMSVersion.getSdkVersion(), requestHeaders.getFirst("X-Kony-SDK-Version"));
        // The request ID header matches the one the batch manager holds at the end of the
        // exchange.
        assertEquals(BatchEventManager.getRequestID(), requestHeaders.getFirst("X-Kony-RequestId"));
        assertTrue(requestBody.startsWith("events="));
        // substring(7) skips the seven characters of "events=", leaving the URL-encoded JSON
        // array.
        JSONArray events = new JSONArray(URLDecoder.decode(requestBody.substring(7), "UTF-8"));
        assertEquals(2, events.length());
        assertEquals("open", events.getJSONObject(0).getString("name"));
        assertEquals("tap", events.getJSONObject(1).getString("name"));
        // A zero opstatus removes the sent events from the table.
        assertEquals(0, SQLiteUtil.getRecordInCMSTable(BatchEventManager.TABLE_NAME));
    }

    @Test
    public void anErrorOpstatusKeepsTheBatchAndItsRequestId() throws Exception {
        reply = "{\"opstatus\":8009}";
        send();
        assertNotNull(error);
        assertNull(success);
        // A non-zero opstatus leaves both events stored, each stamped with the request ID that was
        // sent.
        assertEquals(2, SQLiteUtil.getRecordInCMSTable(BatchEventManager.TABLE_NAME));
        assertEquals(2, SQLiteUtil.getCountOfEventsWithRequestID());
        String firstId = requestHeaders.getFirst("X-Kony-RequestId");

        // sent again, the batch goes with the same request ID
        reply = "{\"opstatus\":0}";
        final CountDownLatch again = new CountDownLatch(1);
        // Only onSuccess counts this latch down, so an error on the resend shows up as a timeout
        // failure below.
        KonyCMSClient.sendEvents(new INetworkMetricsCallback() {
            @Override
            public void onSuccess(String response) {
                again.countDown();
            }

            @Override
            public void onError(String message) {
            }
        });
        assertTrue("no callback", again.await(20, TimeUnit.SECONDS));
        // The resend reuses the request ID of the failed attempt rather than making a new one.
        assertEquals(firstId, requestHeaders.getFirst("X-Kony-RequestId"));
        assertEquals(0, SQLiteUtil.getRecordInCMSTable(BatchEventManager.TABLE_NAME));
    }
}
