package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.exec;
import static com.solvavo.vmintf.VmThread.eval;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.HttpRequestLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.libintf.Library;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import app.layout.IntegrityValidator;
import app.layout.NetworkLibrary;
import app.layout.SslSocketFactory;
import app.layout.UploadLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The kony.net libraries from a JavaScript app, against a server on 127.0.0.1; the main looper
 * plays the VM thread that the requests' callbacks are posted to.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLibrariesTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile; each
     * echo request overwrites it, with null when the header is absent.
     */
    private volatile String checkHeader;

    @Rule
    public final VmThread vmThread = new VmThread();
    /**
     * Static so keytool runs once for the whole class, and the trust store it names stays the one
     * the platform first loaded.
     */
    private static File keyFile;

    @Before
    public void setUp() throws Exception {
        KonyJSVM.createContext(new Library[] {new NetworkLibrary(), new HttpRequestLib(), new UploadLibrary(), new RawBytesLib()});
        KonyMain.setVm(new KonyJavaScriptVM());
        // Port 0 gives a free port, which is read back below into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            checkHeader = exchange.getRequestHeaders().getFirst("X-Check");
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Echoes the method and the raw query, or the body when there is no query: a GET to
            // /echo?x=1 answers GET x=1.
            reply(exchange, exchange.getRequestMethod() + " " + (query != null ? query : body));
        });
        server.start();
        exec("var base = 'http://127.0.0.1:" + server.getAddress().getPort() + "';");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clears any integrity check a test set, so requests in later tests go out without it.
        IntegrityValidator.reset();
        KonyJSVM.disposeContext(null);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        // The content length is the byte count of the UTF-8 text, not its character count.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Lets the VM thread run what the request threads post until the script's `done` is set. */
    private static Object awaitDone() throws Exception {
        return VmThread.awaitDone("typeof done != 'undefined' && done != null", "String(seen)");
    }

    @Test
    public void aServiceInvokedFromTheScriptGivesItsCallbackTheResultTable() throws Exception {
        exec("var seen = [], done; kony.net.invokeServiceAsync(base + '/echo', {q: '1'}, function (status, result) {"
                + " seen.push(status); if (status == 400) done = result.responsecode + ' ' + result.response; },"
                + " {method: 'get'});");
        // The {q: '1'} parameters of a GET go into the query as q=1&, so the echo sends back GET
        // q=1& with response code 200.
        assertEquals("200 GET q=1&", awaitDone());
        // Stages 100 and 200 come before 400, which is the stage that carries the result table.
        assertEquals("100,200,400", eval("String(seen)"));
    }

    @Test
    public void aMalformedUrlGivesTheErrorStageWithTheInvalidUrlCode() throws Exception {
        exec("var seen = [], done; kony.net.invokeServiceAsync('no url', {}, function (status, result) {"
                + " seen.push(status); if (status == 500) done = result.errorCode + ' ' + result.errorMessage; });");
        // A URL that cannot be parsed ends at stage 500 with error code 1005, not at 400.
        assertEquals("1005 Invalid input url", awaitDone());
        assertEquals("100,200,500", eval("String(seen)"));
    }

    @Test
    public void anHttpRequestReportsItsReadyStatesAndTheResponseText() throws Exception {
        // the readyState property is named in camel case in JavaScript apps only, fixed when the
        // request class loads, so the script reads either name
        exec("var seen = [], done; var r = new kony.net.HttpRequest();"
                + " r.addEventListener('readystatechange', function () {"
                + "   var state = this.readyState !== undefined ? this.readyState : this.readystate; seen.push(state);"
                + "   if (state == 4) done = this.status + ' ' + this.responseText; });"
                + " r.open('GET', base + '/echo?x=1'); r.send();");
        assertEquals("200 GET x=1", awaitDone());
        // The listener sees each ready state from 1 to 4 in order, and the last one carries the
        // response.
        assertEquals("1,2,3,4", eval("String(seen)"));
    }

    @Test
    public void aRawDataResponseTextKeepsItsLineBreaks() throws Exception {
        server.createContext("/raw", exchange -> {
            byte[] bytes = "first line\nsecond line".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        exec("var done; var r = new kony.net.HttpRequest();"
                + " r.addEventListener('readystatechange', function () {"
                + "   if ((this.readyState !== undefined ? this.readyState : this.readystate) == 4) done = this.responseText; });"
                + " r.open('GET', base + '/raw'); r.send();");
        // Unlike the echo, this response is octet-stream, and its newline must survive into
        // responseText.
        assertEquals("first line\nsecond line", VmThread.awaitDone("typeof done != 'undefined' && done != null", null));
    }

    @Test
    public void aRemovedListenerRunsNoMore() throws Exception {
        exec("var seen = [], done; var r = new kony.net.HttpRequest(); function removed() { seen.push('removed'); }"
                + " r.addEventListener('load', removed); r.removeEventListener('load', removed);"
                + " r.addEventListener('loadend', function () { done = true; }); r.open('GET', base + '/echo'); r.send();");
        awaitDone();
        // The load listener was removed before send, so seen stays empty even though loadend
        // fired.
        assertEquals("", eval("String(seen)"));
    }

    @Test
    public void aRequestCanBeOpenedAndSentAgainAfterItsResponse() throws Exception {
        // The third argument false makes each send synchronous, so the second open comes after the
        // first response.
        exec("var r = new kony.net.HttpRequest(); r.open('GET', base + '/echo?x=1', false); r.send();"
                + " r.open('GET', base + '/echo?x=2', false); r.send();");
        assertEquals("GET x=2", eval("r.responseText"));
    }

    @Test
    public void aRequestThatTimesOutReportsTheTimeoutAndNoLoad() throws Exception {
        server.createContext("/slow", exchange -> {
            try {
                // Sleeps far past the request's 200 ms timeout, so the client gives up first.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // answers at once
            }
            reply(exchange, "late");
        });
        exec("var seen = [], done; var r = new kony.net.HttpRequest(); r.timeout = 200;"
                + " r.onload = function () { seen.push('load'); }; r.ontimeout = function () { seen.push('timeout'); };"
                + " r.upload.ontimeout = function () { seen.push('upload timeout'); };"
                + " r.onloadend = function () { done = String(seen); }; r.open('GET', base + '/slow'); r.send();");
        // Both timeout handlers run and onload does not; onloadend then copies seen into done.
        assertEquals("timeout,upload timeout", awaitDone());
    }

    @Test
    public void theIntegrityCheckSetFromTheScriptSignsRequestsUntilItIsRemoved() throws Exception {
        exec("kony.net.setIntegrityCheck({algo: 'SHA256', salt: 's', headerName: 'X-Check', validateResp: false,"
                + " hostNamesList: ['127.0.0.1']});"
                + " var seen = [], done; kony.net.invokeServiceAsync(base + '/echo', {a: '1'}, function (status) {"
                + " if (status == 400) done = true; });");
        awaitDone();
        assertEquals(true, checkHeader != null && checkHeader.contains(";"));
        exec("kony.net.removeIntegrityCheck(); done = null; kony.net.invokeServiceAsync(base + '/echo', {a: '1'},"
                + " function (status) { if (status == 400) done = true; });");
        awaitDone();
        // After removeIntegrityCheck, the next request carries no X-Check header, so the server
        // stored null.
        assertNull(checkHeader);
    }

    @Test
    public void networkAvailabilityFollowsTheActiveNetwork() throws Exception {
        assertEquals(Boolean.TRUE, eval("kony.net.isNetworkAvailable()"));
        ConnectivityManager manager = (ConnectivityManager) KonyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(Boolean.FALSE, eval("kony.net.isNetworkAvailable(3)"));
    }

    @Test
    public void aClientCertificateLoadsWithItsPasswordAndNotWithAnother() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // An empty PKCS12 store written with the password secret is enough to test the password
        // check.
        store.load(null, null);
        ByteArrayOutputStream p12 = new ByteArrayOutputStream();
        store.store(p12, "secret".toCharArray());
        exec("var cert = '" + Base64.getEncoder().encodeToString(p12.toByteArray()) + "';");
        assertEquals(Boolean.TRUE, eval("kony.net.loadClientCertificate({cert: cert, pass: 'secret'})"));
        // The same bytes with a wrong password give false rather than an error.
        assertEquals(Boolean.FALSE, eval("kony.net.loadClientCertificate({cert: cert, pass: 'other'})"));
    }

    /**
     * Runs each script, with `port`, `cert` and the callback `show` set, against an HTTPS server on
     * 127.0.0.1 (asking for a client certificate or not) and answers what each one's callback got.
     * keytool makes one key, whose certificate names 127.0.0.1 (not localhost), for the server and
     * the client; it is the platform's trust store from then on, as the platform keeps the trust
     * managers it first made.
     */
    private List<Object> overHttps(boolean askCertificate, String... scripts) throws Exception {
        if (keyFile == null) {
            // Deleting the new temp file leaves only its name, for keytool to create the keystore
            // at.
            File file = File.createTempFile("keys", ".p12");
            file.delete();
            file.deleteOnExit();
            // keytool must exit with 0; the san extension names the IP only, so a request to
            // localhost fails the hostname check.
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "EC", "-dname", "CN=test", "-ext", "san=ip:127.0.0.1", "-storepass", "secret",
                    "-keystore", file.getPath()).start().waitFor());
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            keyFile = file;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as trust material, since the server and the client share one
        // self-signed key.
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = context.getDefaultSSLParameters();
                // Decides for each server whether the TLS handshake demands a client certificate.
                ssl.setNeedClientAuth(askCertificate);
                params.setSSLParameters(ssl);
            }
        });
        https.createContext("/", exchange -> reply(exchange, "hello"));
        https.start();
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, trustManagers.getTrustManagers(), null);
        // During the scripts, the default factory trusts the generated key; platform keeps the
        // previous factory so it can be put back.
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        try {
            exec("var port = " + https.getAddress().getPort() + ", cert = '"
                    + Base64.getEncoder().encodeToString(Files.readAllBytes(keyFile.toPath())) + "', done;"
                    + " function show(status, result) { if (status == 400) done = result.responsecode + ' '"
                    + " + result.response; else if (status == 500) done = 'failed ' + result.errorCode; }");
            List<Object> results = new ArrayList<>();
            for (String script : scripts) {
                // done is reset before each script, so awaitDone waits for that script's own
                // callback.
                exec("done = null; " + script);
                results.add(awaitDone());
            }
            return results;
        } finally {
            // Restores the factory, the library's key managers and hostname verification (back
            // on), so later tests start from the defaults.
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            https.stop(0);
            SslSocketFactory.resetKeyManagers();
            SslSocketFactory.setHostnameVerification(new Object[] {true});
        }
    }

    @Test
    public void aLoadedClientCertificateIsPresentedToTheServerThatAsksForOne() throws Exception {
        String get = " kony.net.invokeServiceAsync('https://127.0.0.1:' + port + '/', {}, show);";
        // With no client certificate the server refuses the handshake and the script gets error
        // code 1000; once the certificate is loaded with its password, the same request returns
        // 200 hello.
        assertEquals(List.of("failed 1000", "200 hello"),
                overHttps(true, get, "kony.net.loadClientCertificate({cert: cert, pass: 'secret'});" + get));
    }

    @Test
    public void turningHostnameVerificationOffLetsACertificateForAnotherNameThrough() throws Exception {
        String get = " kony.net.invokeServiceAsync('https://localhost:' + port + '/', {}, show);";
        assertEquals(List.of("failed 1000", "200 hello"),
                overHttps(false, get, "kony.net.setHostnameVerification(false);" + get));
    }
}
