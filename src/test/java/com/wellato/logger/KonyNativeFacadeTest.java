/*
 * Tests the process-wide logger through its facade in three areas. The first is level filtering
 * and the line format, seen through a subscribed listener. The second is size-based rollover of
 * the file persister, and the third is the network persister's posting, its retry and the level
 * set by the server. Each test configures the static engine, logs through the facade named test
 * and calls flush to push pending statements out. It then waits with polling loops, because
 * delivery happens on other threads. setUp and tearDown flush and deactivate persisters so a test
 * does not inherit the previous test's setup, and tearDown also removes the listener and sets the
 * level to NONE.
 */
package com.wellato.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyNativeFacade;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.NetworkPersistorConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The logger is process-wide (static engine and persisters), so each test sets up what it uses. */
@RunWith(RobolectricTestRunner.class)
public class KonyNativeFacadeTest {
    private Application app;
    private KonyNativeFacade logger;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KonyNativeFacade.setContext(app);
        // Every line this logger writes begins with [test], which the format checks below rely on.
        logger = new KonyNativeFacade("test", app);
        // Flushing here pushes out statements queued by an earlier test before the persisters are
        // switched off.
        KonyNativeFacade.flush();
        KonyNativeFacade.deactivatePersistors(7);
    }

    @After
    public void tearDown() {
        KonyNativeFacade.deactivatePersistors(7);
        KonyNativeFacade.unsubscribeLogListener();
        KonyNativeFacade.setLogLevel(LogLevel.NONE);
    }

    @Test
    public void statementsBelowTheLevelAreDroppedAndOthersReachTheListenerFormatted() throws Exception {
        BlockingQueue<List<String>> batches = new LinkedBlockingQueue<>();
        // The listener gets each flushed batch as a list of lines, and the queue lets the test
        // wait for it with a timeout.
        KonyNativeFacade.subscribeLogListener(batches::add);
        KonyNativeFacade.setLogLevel(LogLevel.WARN);

        logger.logDebug("dropped debug");
        logger.logInfo("dropped info");
        logger.logWarning("kept warning");
        logger.logError("kept error");
        KonyNativeFacade.flush();

        // The poll waits up to ten seconds and returns null if no batch arrived.
        List<String> batch = batches.poll(10, TimeUnit.SECONDS);
        assertNotNull(batch);
        // Only the WARN and ERROR statements pass the level. In the pattern below, the greedy .*
        // inside the thread field also spans the fields up to the line number, so after the level
        // only the empty session, the signed line number and the message are pinned exactly.
        assertEquals(2, batch.size());
        // [name][app][time zone][level][session][thread][device id][model][file][class][method][line]message
        assertTrue(batch.get(0), batch.get(0).matches("\\[test\\]\\[[^\\]]*\\]\\[\\d\\d-\\d\\d-\\d{4} "
                + "\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d{3} UTC\\]\\[WARN\\]\\[\\]\\[Thread\\[.*\\]\\[-?\\d+\\]kept warning"));
        // The ERROR line is checked more loosely: the name prefix, the level tag, and the message
        // after the last closing bracket.
        assertTrue(batch.get(1), batch.get(1).matches("\\[test\\].*\\[ERROR\\].*\\]kept error"));
    }

    @Test
    public void filePersisterWritesToItsFileAndRollsOverAtTheConfiguredSize() throws Exception {
        FilePersistorConfig config = new FilePersistorConfig();
        // With a 2000-character limit and lines of just over 1000 characters, a file takes two
        // lines before the persister opens a new one.
        config.setMaxFileSize(2000);
        // At most two .log files exist at once, so opening a third deletes the oldest.
        config.setMaxNumberOfLogFiles(2);
        KonyNativeFacade.setPersisterConfig(config);
        KonyNativeFacade.activatePersistors(1);
        KonyNativeFacade.setLogLevel(LogLevel.ALL);
        File dir = new File(app.getExternalFilesDir(null), "KonyLogger");
        // Activation creates the first log file at once, before anything is logged.
        File[] start = logFiles(dir);
        assertEquals(1, start.length);
        File first = start[0];

        // Each line is a bit over 1000 characters: one fits in a file, the second fills it.
        logAndWait("one", () -> has(dir, 1, "one"));
        assertTrue(read(first).contains("one"));
        // After the second line the first file is past its limit, so a second, empty file already
        // exists.
        logAndWait("two", () -> has(dir, 2, "two"));
        assertTrue(read(first).contains("two"));
        logAndWait("three", () -> has(dir, 2, "three"));
        // The fourth line fills the second file, so a third is opened and the first is deleted to
        // keep two; the wait ends only once the first file is gone.
        logAndWait("four", () -> !first.exists() && has(dir, 2, "four"));

        File[] files = logFiles(dir);
        assertEquals(2, files.length);
        assertFalse(first.exists());
        String second = read(files[0]);
        // Sorted by name, files[0] is the second file, holding three and four, and files[1] is the
        // newest file, still empty.
        assertTrue(second.contains("three") && second.contains("four") && !second.contains("two"));
        assertEquals("", read(files[1]));
    }

    @Test
    public void networkPersisterPostsBatchesResendsAFailedOneAndTakesTheServersLevel() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // A one-element array lets the handler lambda read a status that the test changes later.
        int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logs", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Each post is recorded as one header line of method, content type and
                // authorization header, followed by the body.
                posts.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + exchange.getRequestHeaders().getFirst("X-Kony-Authorization") + "\n"
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            if (status[0] == 200) {
                // Only successful replies carry the device log level header, so the level can
                // change only through a successful post.
                exchange.getResponseHeaders().add("X-KONY-DEVICE-LOG-LEVEL", "error");
            }
            exchange.sendResponseHeaders(status[0], reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            NetworkPersistorConfig config = new NetworkPersistorConfig();
            config.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/logs");
            config.setShouldMockNetworkCalls(false);
            KonyNativeFacade.setPersisterConfig(config);
            // The claims token is sent in the X-Kony-Authorization header of each post.
            KonyNativeFacade.setClaimsToken("claims-1");
            KonyNativeFacade.activatePersistors(4);
            KonyNativeFacade.setLogLevel(LogLevel.INFO);

            logger.logInfo("first batch a");
            logger.logError("first batch b");
            KonyNativeFacade.flush();
            String post = posts.poll(10, TimeUnit.SECONDS);
            assertNotNull(post);
            String[] lines = post.split("\n");
            assertEquals("POST text/plain claims-1", lines[0]);
            // The post has one header line plus one line per statement, so both statements went in
            // a single batch.
            assertEquals(3, lines.length);
            assertTrue(lines[1].startsWith("[test]") && lines[1].endsWith("first batch a"));
            assertTrue(lines[2].contains("[ERROR]") && lines[2].endsWith("first batch b"));
            // The 500 reaches the persister on the main looper; it keeps the batch for the next success.
            idleMainLooper(500);

            status[0] = 200;
            logger.logInfo("second batch");
            KonyNativeFacade.flush();
            String second = posts.poll(10, TimeUnit.SECONDS);
            assertNotNull(second);
            // trim removes any trailing newline before the last statement is checked.
            assertTrue(second.trim().endsWith("second batch"));
            idleMainLooper(500);
            // The failed batch is posted again only after the next success, with a body identical
            // to the first post.
            String resent = posts.poll(10, TimeUnit.SECONDS);
            assertNotNull(resent);
            assertEquals(post, resent);
            // A success carrying the device log level header sets the logger's level.
            assertEquals(LogLevel.ERROR.getLogLevelValue(), KonyNativeFacade.getLogLevel());
        } finally {
            server.stop(0);
        }
    }

    private void idleMainLooper(long millis) throws InterruptedException {
        // This idles the Robolectric main looper every 20 ms until the time runs out, so messages
        // posted from other threads during the window are also run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void logAndWait(String message, BooleanSupplier written) throws Exception {
        // 1000 dots make each line long enough that two of them exceed the 2000-character file
        // limit.
        char[] padding = new char[1000];
        Arrays.fill(padding, '.');
        logger.logInfo(new String(padding) + message);
        KonyNativeFacade.flush();
        long end = System.currentTimeMillis() + 10000;
        while (!written.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not written: " + message);
            }
            Thread.sleep(10);
        }
        // A short extra pause follows once the condition holds, before the next statement is
        // logged.
        Thread.sleep(10);
    }

    private static boolean has(File dir, int count, String text) {
        File[] files = logFiles(dir);
        // The file count must match exactly, so a check waits for a rollover as well as for the
        // text.
        if (files.length != count) {
            return false;
        }
        for (File file : files) {
            if (read(file).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static File[] logFiles(File dir) {
        // Only names ending in .log are kept, and sorting by name gives the same order on every
        // call.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
        Arrays.sort(files);
        return files;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A file that cannot be read, such as one deleted after listing, reads as empty and so
            // never matches the text.
            return "";
        }
    }
}
