/*
 * Drives the download manager singleton against a local server that answers byte ranges, and
 * checks what reaches the callbacks. Each test calls download, which builds the blob and request
 * maps, starts the task and then blocks on the latch until a file completion or a failure counts
 * it down. The callback fields record the path, the failure, the chunk percentages and the
 * streamed bytes. The assertions read them only after that wait. setUp registers the data and sets
 * the application context on the manager before any task starts, and tearDown closes the server.
 */
package com.wellato.binarydatamanager.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;
import com.wellato.testing.LocalServer;
import com.wellato.testing.ShadowJobIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class OnlineBinaryDownloadManagerTest {

    /** A chunk and a half. */
    private static final byte[] DATA = new byte[1024 * 1024 * 3 / 2];

    static {
        // A fixed seed gives the same bytes on every run, so a failing comparison can be
        // reproduced.
        new Random(7).nextBytes(DATA);
    }

    private LocalServer server;
    /**
     * The latch holds one count, so the first completion or failure releases the waiting test; a
     * later callback counts down a latch that is already at zero.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * This starts as a marker rather than null, so a test can tell a completion callback that
     * passed a null path from no completion callback at all.
     */
    private String completedPath = "not completed";
    private BinaryDataException failure;
    private final List<Integer> percentages = new ArrayList<>();
    private final ByteArrayOutputStream streamed = new ByteArrayOutputStream();

    private final IBinaryDownloadCallbacks callbacks = new IBinaryDownloadCallbacks() {
        @Override
        public void onFileDownloadStarted(String blobId, HashMap<String, Object> details) {
        }

        @Override
        public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> details) {
            completedPath = filePath;
            done.countDown();
        }

        @Override
        public void onChunkDownloadCompleted(String blobId, int chunkSize, int percentageCompletion, HashMap<String, Object> details) {
            percentages.add(percentageCompletion);
        }

        @Override
        public void onStreamDownloadCompleted(String blobId, Chunk chunk, HashMap<String, Object> details) {
            // Each chunk is appended as it arrives, so the final comparison with DATA also checks
            // that the chunks come in order.
            streamed.write(chunk.getChunkBuffer(), 0, chunk.getChunkBuffer().length);
        }

        @Override
        public void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> details) {
            failure = exception;
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.serveRanges("/blob", DATA);
        OnlineBinaryDownloadManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void download(String fileId, String path, boolean stream) throws Exception {
        HashMap<String, Object> request = new HashMap<>();
        request.put("URL", server.url(path));
        download(fileId, request, stream);
    }

    private void download(String fileId, HashMap<String, Object> request, boolean stream) throws Exception {
        HashMap<String, Object> blob = new HashMap<>();
        blob.put("fileId", fileId);
        OnlineBinaryDownloadManager.getInstance().createAndStartOnlineDownloadTask(blob, stream, request, callbacks, new HashMap<>());
        // The wait is capped at 20 seconds, so a task that never calls back fails here instead of
        // hanging.
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void fileDownloadWritesTheChunksToAFile() throws Exception {
        download("f1", "/blob", false);

        assertTheDownloadedFileHoldsTheData();
        // DATA is 1024 * 1024 * 3 / 2 = 1572864 bytes, and the first range covers its first
        // 1048576 bytes.
        assertEquals("bytes=0-1048575", server.requests.get(0).headers.getFirst("Range"));
        // The second range runs past the 1572864-byte end of the data, yet the file still matches
        // DATA, so the shorter reply ends the download.
        assertEquals("bytes=1048576-2097151", server.requests.get(1).headers.getFirst("Range"));
        // The percentage is truncated: 1048576 of 1572864 bytes is 66.67 percent, reported as 66,
        // then 100 after the second chunk.
        assertEquals(List.of(66, 100), percentages);
    }

    @Test
    public void streamedDownloadHandsTheChunksToTheCallback() throws Exception {
        download("f2", "/blob", true);

        assertNull(failure);
        // In stream mode the completion callback still fires, but with a null path, since
        // completedPath has moved off its marker.
        assertNull(completedPath);
        assertArrayEquals(DATA, streamed.toByteArray());
    }

    @Test
    public void missingBlobReachesTheFailureCallback() throws Exception {
        server.reply("/gone", 404, "{\"opstatus\":404}");
        download("f3", "/gone", false);

        assertEquals(6002, failure.getErrorCode());
        // The marker survives, so a failure does not also report completion.
        assertEquals("not completed", completedPath);
    }

    @Test
    public void downloadFromADomainAndRelativePathWithoutHeaders() throws Exception {
        HashMap<String, Object> request = new HashMap<>();
        // The base URL alone goes in as the domain and the path goes in separately, with no
        // headers in the request map.
        request.put("domain", server.url(""));
        request.put("relativepath", "/blob");
        download("f4", request, false);

        assertTheDownloadedFileHoldsTheData();
    }

    private void assertTheDownloadedFileHoldsTheData() throws Exception {
        assertNull(failure);
        File file = new File(completedPath);
        try {
            assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        } finally {
            // The file is deleted in finally, so it is removed whether or not the comparison
            // passes.
            file.delete();
        }
    }
}
