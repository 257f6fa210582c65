/*
 * Starts a loopback HTTP server that queues each request body, then points a script's Metrics
 * object at it through a service document and drives ApmMetrics with a batch size of two. The
 * server handler runs on the server's own thread and adds each body to a blocking queue, and the
 * test polls that queue. events() checks that a body is a form field named events and decodes the
 * JSON array inside it. The VM context and the server live for one test, and tearDown releases
 * both.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.js.api.ApmMetricsLib;
import com.solvavo.js.api.MetricsLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Metrics set up from a service document and APM events sent in batches, from a JavaScript app. */
@RunWith(RobolectricTestRunner.class)
public class ApmMetricsTest {
    /**
     * Created inside the test, so it stays null if the test fails earlier; tearDown checks for
     * that.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        KonyJSVM.disposeContext(null);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void threeEventsWithBatchSizeTwoGoAsTwoThenOneAndAnUnknownTypeIsRejected() throws Exception {
        final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back for the URL; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/metrics", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The handler runs on the server's thread, so bodies go through a thread-safe
                // queue that the test can wait on.
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] reply = "{\"opstatus\":0}".getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count of the reply written below.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";

        KonyJSVM.createContext(new Library[] {new MetricsLib(), new ApmMetricsLib()});
        exec("var metrics = new Metrics();"
                + " metrics.initWithServiceDoc('key-1', 'secret-1', {reportingsvc: {session: '" + url + "'}});"
                + " var apm = new ApmMetrics();"
                + " apm.setUserId('user-1'); apm.setFlowTag('checkout'); apm.setBatchSize(2);"
                + " apm.sendEvent('FormEntry', 'show', 'frmOne', 'btn');"
                + " apm.sendEvent('Touch', 'tap', 'frmOne', 'btn');");
        // poll returns null after 20 seconds without a request, and events() then fails with "no
        // request" rather than a NullPointerException.
        JSONArray first = events(bodies.poll(20, TimeUnit.SECONDS));
        assertEquals(2, first.length());
        JSONObject event = first.getJSONObject(0);
        assertEquals("FormEntry", event.getString("event_type"));
        assertEquals("frmOne", event.getString("formID"));
        assertEquals("user-1", event.getString("user_id"));
        assertEquals("checkout", event.getString("flowTag"));
        // The session id is generated, so only its presence is checked.
        assertTrue(event.getString("session_id").length() > 0);

        exec("apm.sendEvent('FormExit', 'hide', 'frmOne');");
        // Gives a sender time to post; an empty queue afterwards shows the third event is held
        // back until its batch fills.
        Thread.sleep(300);
        assertTrue("a lone event waits for its batch", bodies.isEmpty());
        // Flushing sends the partial batch of one.
        exec("apm.flushEvents();");
        JSONArray second = events(bodies.poll(20, TimeUnit.SECONDS));
        assertEquals(1, second.length());
        assertEquals("FormExit", second.getJSONObject(0).getString("event_type"));

        try {
            exec("apm.sendEvent('NoSuchType', 'x');");
            fail("sent");
        } catch (LuaError e) {
            // An event type the library does not know raises error code 101 instead of being
            // queued.
            assertEquals(101, e.getErrorCode());
        }
    }

    private static JSONArray events(String body) throws Exception {
        // The body has the form events=<URL-encoded JSON>, e.g. "events=%5B%7B...%7D%5D" decodes
        // to "[{...}]".
        assertTrue("no request", body != null && body.startsWith("events="));
        return new JSONArray(URLDecoder.decode(body.substring("events=".length()), "UTF-8"));
    }
}
