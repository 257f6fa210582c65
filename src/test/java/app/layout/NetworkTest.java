package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.solvavo.vmintf.VmThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

/** The network layer against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    private String base;
    private final HandlerThread vmThread = new HandlerThread("vm");
    /**
     * Counted down when /slow is entered, so the abort test knows the request is in flight before
     * it aborts.
     */
    private final CountDownLatch slowReached = new CountDownLatch(1);
    /**
     * Holds the /slow handler until counted down, for at most 5 seconds; tearDown counts it down
     * so a held handler ends at once.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    /**
     * Volatile because the server's handler threads write these and the test thread reads them.
     */
    private volatile String integrityHeader;
    private volatile String postedBody;

    @Rule
    public final VmThread vm = new VmThread(() -> {
        vmThread.start();
        return new Handler(vmThread.getLooper());
    });

    @Before
    public void setUp() throws Exception {
        KonyMain.setAppContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port; base is built from the actual port after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            postedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            integrityHeader = exchange.getRequestHeaders().getFirst("X-Check");
            String query = exchange.getRequestURI().getRawQuery();
            // Replies with the method and the raw query, or the body when there is no query, so
            // the first test's GET replies "GET v=0&q=1&w=a%20b%26c%3Dd%23e&".
            reply(exchange, 200, exchange.getRequestMethod() + " " + (query != null ? query : postedBody));
        });
        // A redirect that sets a cookie; the target echoes the cookie and the request's header.
        server.createContext("/start", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            exchange.getResponseHeaders().add("Location", base + "/final");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/final", exchange -> {
            exchange.getResponseHeaders().add("X-Reply", "done");
            reply(exchange, 200, exchange.getRequestHeaders().getFirst("Cookie") + "|"
                    + exchange.getRequestHeaders().getFirst("X-Test"));
        });
        server.createContext("/types", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Replies with the whole list of Content-Type values, printed as "[a, b]", so a comma
            // means the request carried more than one.
            reply(exchange, 200, String.valueOf(exchange.getRequestHeaders().get("Content-Type")));
        });
        // Sends the text deflate-compressed with a Content-Encoding header, so the client has to
        // inflate it.
        server.createContext("/deflated", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
                out.write("plain text".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "deflate");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        });
        server.createContext("/slow", exchange -> {
            slowReached.countDown();
            try {
                slowRelease.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reply(exchange, 200, "late");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Released before stop so a /slow handler still waiting does not hold on for its 5
        // seconds.
        slowRelease.countDown();
        server.stop(0);
        vmThread.quitSafely();
        IntegrityValidator.reset();
    }

    /**
     * Sends the text as UTF-8 with a text/plain type and an exact length, closing the body stream
     * to end the exchange.
     */
    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Records the statuses a request reports, and its end. */
    static final class Recorder extends ResponseCallback {
        /**
         * Synchronized because callbacks may arrive on threads other than the test's; each entry
         * is a progress stage, or 400 for success and 500 for error, so a test compares one
         * ordered list.
         */
        final List<Integer> statuses;
        final CountDownLatch done;
        /**
         * One-element arrays so that copies made by copy() write into the same slots the test
         * reads.
         */
        final String[] message;
        final int[] errorCode;

        Recorder() {
            this(Collections.synchronizedList(new ArrayList<Integer>()), new CountDownLatch(1), new String[1], new int[1]);
        }

        private Recorder(List<Integer> statuses, CountDownLatch done, String[] message, int[] errorCode) {
            this.statuses = statuses;
            this.done = done;
            this.message = message;
            this.errorCode = errorCode;
        }

        @Override
        protected void onSuccess(String text, HashMap<String, Object> data) {
            statuses.add(400);
            message[0] = text;
            done.countDown();
        }

        @Override
        protected void onError(int code, String text, HashMap<String, Object> data) {
            statuses.add(500);
            errorCode[0] = code;
            done.countDown();
        }

        @Override
        protected void onProgress(int status) {
            statuses.add(status);
            // 300 is the stage the abort test expects last, so it ends the wait just as a success
            // or an error does.
            if (status == 300) {
                done.countDown();
            }
        }

        @Override
        protected ResponseCallback copy() {
            return new Recorder(statuses, done, message, errorCode);
        }
    }

    /**
     * Starts the invoker asynchronously with the app's message handler and fails unless it
     * finishes within 10 seconds.
     */
    private Recorder run(UrlServiceInvoker invoker) throws InterruptedException {
        Recorder recorder = new Recorder();
        new AsyncUrlConnInvoker(invoker, KonyMain.getMessageHandler(), recorder).start();
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        return recorder;
    }

    private static Hashtable<Object, Object> method(String name) {
        Hashtable<Object, Object> options = new Hashtable<Object, Object>();
        options.put("method", name);
        return options;
    }

    @Test
    public void getAndFormPostReportTheirStagesToTheCallback() throws Exception {
        UrlServiceInvoker get = new UrlServiceInvoker(base + "/echo?v=0");
        get.setOptions(method("get"));
        get.addParam("q", "1");
        get.addParam("w", "a b&c=d#e");
        Recorder got = run(get);
        // Parameters follow the URL's own query, each ended by "&", with space as %20 and &, = and
        // # escaped.
        assertEquals("GET v=0&q=1&w=a%20b%26c%3Dd%23e&", got.message[0]);

        UrlServiceInvoker post = new UrlServiceInvoker(base + "/echo");
        post.setOptions(method("post"));
        post.addParam("name", "a b");
        post.addParam("n", 2.5);
        Recorder posted = run(post);
        // The form body instead joins with "&" and no trailing one, writes space as "+", and sends
        // 2.5 as "2.5".
        assertEquals("POST name=a+b&n=2.5", posted.message[0]);
        assertEquals(List.of(100, 200, 400), posted.statuses);
    }

    @Test
    public void apacheTwinPostsTheFormThroughTheSharedClient() throws Exception {
        ConnectionPool call = new ConnectionPool(base + "/echo");
        call.addParam("x", "1 2");
        Recorder recorder = new Recorder();
        new AsyncServiceInvoker(call, KonyMain.getMessageHandler(), recorder).start();
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(100, 200, 400), recorder.statuses);
        assertEquals("POST x=1+2", recorder.message[0]);

        ConnectionPool get = new ConnectionPool(base + "/echo?v=0");
        // With request method 1 the call goes out as a GET, as the echoed "GET" reply shows, and
        // its parameters join the query as above.
        get.setRequestMethod(1);
        get.addParam("w", "a b&c=d#e");
        get.execute();
        assertEquals("GET v=0&w=a%20b%26c%3Dd%23e&", ConnectionPool.readResult(get)[0]);
    }

    @Test
    public void anUploadSendsOnlyItsOwnMultipartType() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        UrlServiceInvoker invoker = new UrlServiceInvoker(base + "/types");
        invoker.setOptions(method("post"));
        Hashtable<Object, Object> headers = new Hashtable<Object, Object>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        invoker.setRequestHeaders(headers);
        // The file URI parameter turns the post into multipart form data, replacing the caller's
        // urlencoded Content-Type rather than adding to it.
        invoker.addParam("filename=doc", file.toURI().toString());
        invoker.execute();
        String types = (String) UrlServiceInvoker.processResponse(invoker)[0];
        assertTrue(types, types.startsWith("[multipart/form-data; boundary=") && !types.contains(","));
    }

    @Test
    public void aDeflatedReplyIsInflated() throws Exception {
        UrlServiceInvoker invoker = new UrlServiceInvoker(base + "/deflated");
        invoker.setOptions(method("get"));
        invoker.execute();
        assertEquals("plain text", UrlServiceInvoker.processResponse(invoker)[0]);
    }

    @Test
    public void missingPageGivesTheErrorCodeOfItsStatus() throws Exception {
        UrlServiceInvoker invoker = new UrlServiceInvoker(base + "/nothing");
        invoker.setOptions(method("get"));
        Recorder recorder = run(invoker);
        // The server has no /nothing context, so it answers 404; both stages are still reported,
        // then the error with code 1012.
        assertEquals(List.of(100, 200, 500), recorder.statuses);
        assertEquals(1012, recorder.errorCode[0]);
    }

    @Test
    public void httpRequestSendsHeadersFollowsTheRedirectAndReturnsTheCookie() {
        UrlConnHttpRequest request = new UrlConnHttpRequest(new Object[0], 0L);
        // /start answers with a cookie and a 302 to /final, which echoes "Cookie|X-Test";
        // "sid=abc|one" shows the redirect was followed with the cookie stored and the custom
        // header sent again.
        request.open2("GET", base + "/start", false, null, null);
        request.setRequestHeader2("X-Test", "one");
        request.send(null);
        assertEquals(200, request.getTable("status"));
        assertEquals("sid=abc|one", request.getTable("responseText"));
        assertEquals("done", request.getResponseHeader("X-Reply"));
    }

    @Test
    public void abortReportsTheAbortedStage() throws Exception {
        UrlServiceInvoker invoker = new UrlServiceInvoker(base + "/slow");
        invoker.setOptions(method("get"));
        Recorder recorder = new Recorder();
        AsyncUrlConnInvoker async = new AsyncUrlConnInvoker(invoker, KonyMain.getMessageHandler(), recorder);
        async.start();
        // Abort only once the server holds the request, so the abort interrupts a live exchange.
        assertTrue(slowReached.await(5, TimeUnit.SECONDS));
        async.abort();
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertTrue(invoker.isAborted());
        assertEquals(300, (int) recorder.statuses.get(recorder.statuses.size() - 1));
    }

    @Test
    public void integrityHeaderSignsTheBodySent() throws Exception {
        LuaTable hosts = new LuaTable();
        hosts.add("127.0.0.1");
        LuaTable config = new LuaTable();
        config.setTable("algo", "SHA256");
        config.setTable("salt", "pepper");
        config.setTable("headerName", "X-Check");
        config.setTable("validateResp", false);
        config.setTable("hostNamesList", hosts);
        IntegrityValidator.configure(new Object[] { config });

        UrlServiceInvoker invoker = new UrlServiceInvoker(base + "/echo");
        invoker.setOptions(method("post"));
        invoker.addParam("a", "1");
        invoker.execute();
        assertEquals("POST a=1", UrlServiceInvoker.processResponse(invoker)[0]);

        assertNotNull(integrityHeader);
        String nonce = integrityHeader.substring(0, integrityHeader.indexOf(';'));
        // The header is "nonce;hash", where hash is the SHA-256 of "Request:pepper:" + nonce + ":"
        // + the SHA-256 of the body the server received, both as upper-case hex.
        String expected = sha256("Request:pepper:" + nonce + ":" + sha256(postedBody));
        assertEquals(nonce + ";" + expected, integrityHeader);
    }

    /**
     * Upper-case hex of the SHA-256 of the text's UTF-8 bytes, two digits per byte, 64 characters
     * in all.
     */
    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
