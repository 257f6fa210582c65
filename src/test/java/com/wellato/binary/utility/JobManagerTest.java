/*
 * Tests that JobManager.processJob posts a job's payload to a local server and reports the outcome
 * through the universal success or error callback registered with RegisteredCallbackUtility. Both
 * callbacks are backed by one Library whose methods queue {method index, first argument}, so each
 * test blocks on that queue and checks which index fired. setUp starts a fresh LocalServer and
 * registers the callbacks before any job runs, and tearDown closes the server after each test.
 */
package com.wellato.binary.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LibraryCall;
import com.solvavo.vm.LuaTable;
import com.wellato.testing.LocalServer;
import com.wellato.testing.ShadowJobIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
public class JobManagerTest {

    /** The script's universal callbacks: index 0 success, 1 error; each call's table is queued. */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    /**
     * Method indexes follow the order of getMethods, so LibraryCall(callbacks, 0) reaches
     * "success" and LibraryCall(callbacks, 1) reaches "error".
     */
    private final Library callbacks = new Library() {
        public String[] getMethods() {
            return new String[] {"success", "error"};
        }

        public String getNameSpace() {
            return "blobs";
        }

        public Object[] execute(int methodIndex, Object[] params) {
            // Only the first argument, the result table, is kept, and it is paired with the index
            // that tells which callback was called.
            calls.add(new Object[] {methodIndex, params[0]});
            return new Object[0];
        }
    };

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        RegisteredCallbackUtility.setUniversalSucessCallbackHandler(new Function(new LibraryCall(callbacks, 0), false));
        RegisteredCallbackUtility.setUniversalErrorCallbackHandler(new Function(new LibraryCall(callbacks, 1), false));
        BlobStoreUtil.createBlobsDir();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The default payload is what the success test expects to see posted as the form body "id=42".
     */
    private Hashtable<String, Object> process(String reply, int expectedCallback) throws Exception {
        Hashtable<String, Object> payload = new Hashtable<>();
        payload.put("id", "42");
        return process(reply, expectedCallback, payload);
    }

    /**
     * The blob id "42" and the request state "64" set here come back in the callback table as
     * blobid and requestState. The column name "photo" is the key read from the reply's results
     * entry.
     */
    private Hashtable<String, Object> process(String reply, int expectedCallback, Hashtable payload) throws Exception {
        server.reply("/blob", 200, reply);
        Job job = new Job();
        job.setUrl(server.url("/blob"));
        job.setBlobid("42");
        job.setImageColumnName("photo");
        job.setIsDownload(true);
        job.setReqState("64");
        job.setHeaders(new Hashtable<>());
        job.setPayload(payload);
        JobManager.processJob(job);
        // Waits up to 20 seconds, so a job that never calls back fails the assertion below instead
        // of hanging the test.
        Object[] call = calls.poll(20, TimeUnit.SECONDS);
        assertTrue("no callback", call != null);
        // The queued index is a boxed Integer, and the expected int is boxed too, so equals
        // compares their values.
        assertEquals(expectedCallback, call[0]);
        return (Hashtable<String, Object>) call[1];
    }

    @Test
    public void downloadJobSavesTheBase64Blob() throws Exception {
        String base64 = Base64.getEncoder().encodeToString("blob bytes".getBytes(StandardCharsets.UTF_8));
        // A reply whose d.error is false, with the column value in results[0].photo, is routed to
        // the success callback at index 0.
        Hashtable<String, Object> result = process("{\"d\":{\"error\":false,\"results\":[{\"photo\":\"" + base64 + "\"}]}}", 0);

        File saved = new File(String.valueOf(result.get("filePath")));
        try {
            // The saved file holds the base64 text itself, not the decoded "blob bytes".
            assertEquals(base64, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Deleted in finally, so the file is removed even when the assertion fails.
            saved.delete();
        }
        assertEquals("42", result.get("blobid"));
        assertEquals("200", result.get("statusCode"));
        assertEquals("id=42", server.requests.get(0).bodyText());
    }

    @Test
    public void replyFlaggedAsErrorGoesToTheErrorCallback() throws Exception {
        // A 200 response is still routed to the error callback at index 1 when d.error is true.
        Hashtable<String, Object> result = process("{\"d\":{\"error\":true}}", 1);

        // The raw reply body is passed back unchanged as errorResponse.
        assertEquals("{\"d\":{\"error\":true}}", result.get("errorResponse"));
        assertEquals("64", result.get("requestState"));
    }

    @Test
    public void aParameterThatIsNotAJsonObjectGoesToTheErrorCallbackWithoutAPost() throws Exception {
        // A LuaTable value in the payload makes the job fail before anything is sent.
        LuaTable ids = new LuaTable();
        ids.add("7");
        ids.add("8");
        Hashtable<String, Object> payload = new Hashtable<>();
        payload.put("id", "42");
        payload.put("ids", ids);
        Hashtable<String, Object> result = process("{\"d\":{\"error\":false,\"results\":[{\"photo\":\"YQ==\"}]}}", 1, payload);

        assertTrue(String.valueOf(result.get("errorResponse")), String.valueOf(result.get("errorResponse")).contains("errorMessage"));
        assertEquals("42", result.get("blobid"));
        // No recorded request proves the failure came before the POST.
        assertTrue(server.requests.isEmpty());
    }
}
