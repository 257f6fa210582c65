/*
 * Checks BinaryDataFFI's download and upload entry points against a LocalServer. The four script
 * callbacks started, chunk, completed and failed are indexes 0 to 3 of one Library, which queues
 * each call as {index, table}. next(index) drains that queue until the wanted callback arrives. It
 * fails early if the failed callback comes first or nothing arrives within 20 seconds.
 */
package com.wellato.binarydatamanager.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LibraryCall;
import com.wellato.testing.LocalServer;
import com.wellato.testing.ShadowJobIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class BinaryDataFFITest {

    /** Script callbacks by index; each call is queued as {index, its table}. */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    /**
     * Methods are matched by position, so the order here fixes the meaning of indexes 0 to 3
     * passed to callback.
     */
    private final Library script = new Library() {
        public String[] getMethods() {
            return new String[] {"started", "chunk", "completed", "failed"};
        }

        public String getNameSpace() {
            return "script";
        }

        public Object[] execute(int methodIndex, Object[] params) {
            calls.add(new Object[] {methodIndex, params[0]});
            return new Object[0];
        }
    };

    private LocalServer server;

    /**
     * Each returned Function calls the script Library method at the given index.
     */
    private Function callback(int index) {
        return new Function(new LibraryCall(script, index), false);
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        BinaryDataFFI.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The next call to the given callback, skipping the others. */
    private Hashtable<String, Object> next(int index) throws Exception {
        while (true) {
            Object[] call = calls.poll(20, TimeUnit.SECONDS);
            assertTrue("no callback " + index, call != null);
            // The queued index is the boxed methodIndex, so the cast and == compare the int
            // values.
            if ((Integer) call[0] == index) {
                return (Hashtable<String, Object>) call[1];
            }
            // Progress callbacks such as started or chunk are skipped, but index 3, the failed
            // callback, aborts the test with its table.
            assertTrue("failure callback: " + call[1], (Integer) call[0] != 3);
        }
    }

    @Test
    public void getBinaryDataDownloadsTheEndpointToAFile() throws Exception {
        server.reply("/files/9", 200, "downloaded");
        Hashtable<String, String> blob = new Hashtable<>();
        blob.put("fileId", "9");
        Hashtable<String, Object> download = new Hashtable<>();
        download.put("endpointUrl", server.url("/files/9"));
        // The callbacks are passed in the order 0 to 3, matching getMethods. The download goes to
        // endpointUrl and is reported with the fileId.
        BinaryDataFFI.getBinaryData(blob, false, download, callback(0), callback(1), callback(2), callback(3), new Hashtable<>());

        Hashtable<String, Object> completed = next(2);
        // The completed table echoes the blob's fileId as BlobID.
        assertEquals("9", completed.get("BlobID"));
        File file = new File(String.valueOf(completed.get("FilePath")));
        try {
            assertArrayEquals("downloaded".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
        } finally {
            file.delete();
        }
    }

    @Test
    public void uploadBinaryDataDecodesBase64Bytes() throws Exception {
        // The template reply names the real upload target in endpointUrl, so the bytes go to
        // /store rather than back to /template.
        server.reply("/template", 200, "{\"opstatus\":0,\"httpStatusCode\":309,\"uploadMode\":\"binary\",\"Auth\":\"none\","
                + "\"endpointUrl\":\"" + server.url("/store") + "\"}");
        server.reply("/store", 200, "{\"id\":\"s1\"}");
        Hashtable<String, Object> upload = new Hashtable<>();
        upload.put("URL", server.url("/template"));
        // rawBytes is passed as a base64 string, and the assertion on /store shows it is decoded
        // before sending.
        upload.put("rawBytes", Base64.getEncoder().encodeToString("raw upload".getBytes(StandardCharsets.UTF_8)));
        upload.put("uploadParams", new Hashtable<String, Object>());
        String session = BinaryDataFFI.uploadBinaryData(upload, callback(0), callback(1), callback(2), callback(3), new Hashtable<>());

        Hashtable<String, Object> completed = next(2);
        // The session id returned straight away matches the SessionID in the completed callback.
        assertEquals(session, completed.get("SessionID"));
        // The upload target's reply body is passed back unchanged as FileDetails.
        assertEquals("{\"id\":\"s1\"}", completed.get("FileDetails"));
        assertEquals("raw upload", server.requestsTo("/store").get(0).bodyText());
    }
}
