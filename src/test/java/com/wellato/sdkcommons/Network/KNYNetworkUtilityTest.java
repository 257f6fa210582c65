/*
 * Tests the SDK's GET and POST helpers against an in-process HTTP server on a free loopback port,
 * whose /echo context replies with JSON describing the request it got. Each test sends one request
 * with a shared callback that stores the response map and the exception, then opens a one-shot
 * latch. awaitEcho waits on that latch, checks for status 200 and no error, and parses the echoed
 * JSON. JUnit makes a new instance for each test, and the server is started before and stopped
 * after each one, so the latch and the captured fields start fresh every time.
 */
package com.wellato.sdkcommons.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHTTPMessageIntegrityManager;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import org.json.JSONObject;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the Application that options() passes as "context".
 */
@RunWith(RobolectricTestRunner.class)
public class KNYNetworkUtilityTest {

    private HttpServer server;
    /**
     * Built from the port the server actually bound, because it is created on port 0.
     */
    private String baseUrl;

    /** What the callback received. */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Written on the thread that runs the callback and read by the test thread only after the
     * latch opens. The countDown/await pair makes these writes visible to the test.
     */
    private HashMap response;
    private NetworkException error;
    /**
     * Both fields are assigned before countDown, so a test that wakes from the latch sees this
     * request's result.
     */
    private final INetworkCallback callback = new INetworkCallback() {
        @Override
        public void onNetworkResponseReceived(HashMap map, NetworkException exception) {
            response = map;
            error = exception;
            done.countDown();
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request as JSON: method, query, one header and the body.
        server.createContext("/echo", exchange -> {
            // The whole request body is read before any reply is sent.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", exchange.getRequestMethod());
                // String.valueOf turns a missing query or header into the text "null", so the key
                // stays in the JSON and getString on it does not fail.
                echo.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
                echo.put("header", String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")));
                echo.put("body", body.toString("UTF-8"));
            } catch (Exception e) {
                // The org.json checked exception is wrapped because the handler lambda may throw
                // only IOException.
                throw new RuntimeException(e);
            }
            byte[] reply = echo.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private static Map<String, Object> options() {
        Map<String, Object> options = new HashMap<>();
        options.put("context", RuntimeEnvironment.getApplication());
        // run on the request's own thread instead of the job scheduler
        options.put("backgroundSyncEnabled", false);
        return options;
    }

    private JSONObject awaitEcho() throws Exception {
        // A bounded wait: if no callback arrives within 20 seconds, the test fails with "no
        // callback" rather than hanging.
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
        assertNull(error);
        KNYHttpResponse httpResponse = (KNYHttpResponse) response.get("httpResponse");
        assertEquals(200, httpResponse.getStatusCode());
        // The signing test also goes through this check, so in these tests the status stays
        // notDone even when a signature header is added.
        assertEquals(KNYIntegrityCheckStatus.notDone, response.get("IntegrityStatus"));
        return new JSONObject(new String(httpResponse.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void getSendsQueryAndHeaders() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Test", "yes");
        // The space in "a b" is expected to reach the server as "q=a+b", form-encoded. The X-Test
        // header is echoed back as "yes".
        KNYNetworkUtility.GET(baseUrl + "/echo", Collections.singletonMap("q", "a b"), headers, callback, options());
        JSONObject echo = awaitEcho();
        assertEquals("GET", echo.getString("method"));
        assertEquals("q=a+b", echo.getString("query"));
        assertEquals("yes", echo.getString("header"));
    }

    @Test
    public void postSendsAMapAsJson() throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", "pear");
        // Passing null as the second argument is accepted. The JSON content type makes the map
        // arrive as a JSON object body.
        KNYNetworkUtility.POST(baseUrl + "/echo", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeJSON, body, callback, options());
        JSONObject echo = awaitEcho();
        assertEquals("POST", echo.getString("method"));
        assertEquals("pear", new JSONObject(echo.getString("body")).getString("name"));
    }

    @Test
    public void postSendsAMapAsAForm() throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("name", "a pear");
        KNYNetworkUtility.POST(baseUrl + "/echo", null, new HashMap<>(), KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, body, callback, options());
        // With the form content type, the same kind of map is sent as "name=a+pear", with its
        // space encoded as plus.
        assertEquals("name=a+pear", awaitEcho().getString("body"));
    }

    @Test
    public void anIntegrityCheckForTheRequestsHostSignsIt() throws Exception {
        HashMap<String, Object> integrity = new HashMap<>();
        integrity.put("algo", "SHA256");
        integrity.put("salt", "pepper");
        integrity.put("headerName", "X-Test");
        // The list names the host of baseUrl. X-Test is both the echoed header and the configured
        // headerName, so its value shows whether the request was signed.
        integrity.put("hostNamesList", new ArrayList<>(Collections.singletonList("127.0.0.1")));
        KNYHTTPMessageIntegrityManager.setIntegrityCheck(integrity);
        try {
            KNYNetworkUtility.GET(baseUrl + "/echo", null, new HashMap<>(), callback, options());
            assertTrue(awaitEcho().getString("header").contains(";"));
        } finally {
            // The check is static state, so it is removed in finally to keep it out of the other
            // tests even when an assertion fails.
            KNYHTTPMessageIntegrityManager.removeIntegrityCheck();
        }
    }

    @Test
    public void aMissingPageComesBackAsNetworkError() throws Exception {
        // No server context matches /missing, so the server answers 404. The null parameters and
        // headers are accepted.
        KNYNetworkUtility.GET(baseUrl + "/missing", null, null, callback, options());
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
        assertNotNull(error);
        assertEquals(2030, error.getErrorCode());
        // Even with an error reported, the response map still carries the 404 response.
        assertEquals(404, ((KNYHttpResponse) response.get("httpResponse")).getStatusCode());
    }
}
