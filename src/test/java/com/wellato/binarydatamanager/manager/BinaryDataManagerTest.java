/*
 * Exercises BinaryDataManager's task lifecycle of create, start, pause, resume and file-path
 * lookup against a fresh SQLite database and a LocalServer. Handler callbacks are flattened into
 * "event:detail" strings on a queue. The detail is the success value, or the errorCode when the
 * flag is false, and next takes them in arrival order. setUp builds the blob store table and a
 * record table with one row, then gives the singleton manager its context. tearDown clears the
 * manager's state so no task carries over into the next test.
 */
package com.wellato.binarydatamanager.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellato.binarydatamanager.util.SQLiteUtil;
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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class BinaryDataManagerTest {

    /**
     * 1024 * 1024 * 3 / 2 = 1572864 bytes. With the server's 1 MiB ranges this needs two requests:
     * bytes 0-1048575 and 1048576-1572863.
     */
    private static final byte[] DATA = new byte[1024 * 1024 * 3 / 2];

    static {
        // The fixed seed gives the same bytes on every run.
        new Random(11).nextBytes(DATA);
    }

    private LocalServer server;
    private String database;
    /** Every handler result, as "event:detail". */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private final BinaryDataHandler handler = new BinaryDataHandler() {
        @Override
        public void onCreateTask(String taskId, boolean isCreate, HashMap<String, Object> context) {
            results.add("create:" + (isCreate ? taskId : context.get("errorCode")));
        }

        @Override
        public void onDownloadPaused(String taskId, boolean isPause, HashMap<String, Object> context, HashMap<String, Object> metadata) {
            results.add("paused:" + (isPause ? context.get("TotalBytesDownloaded") : metadata.get("errorCode")));
        }

        @Override
        public void onDownloadComplete(String taskId, boolean isSuccess, String filePath, HashMap<String, Object> context) {
            results.add("complete:" + (isSuccess ? filePath : context.get("errorCode")));
        }

        @Override
        public void onFilePathReceived(boolean isExist, String filePath, HashMap<String, Object> context) {
            results.add("path:" + (isExist ? filePath : context.get("errorCode")));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // A time-based name gives each test its own database, so tables created here never clash.
        database = "binary" + System.nanoTime();
        // the tables the sync layer keeps: a record with a binary column, and the blob store
        SQLiteUtil.executeQuery(RuntimeEnvironment.getApplication(), database,
                "CREATE TABLE konysyncBLOBSTOREMANAGER (id INTEGER PRIMARY KEY AUTOINCREMENT, tableName TEXT, columnName TEXT, state INTEGER, size INTEGER, localPath TEXT)");
        SQLiteUtil.executeQuery(RuntimeEnvironment.getApplication(), database, "CREATE TABLE photo (pk TEXT, blobref_image TEXT)");
        // The single row is found through keys(), which match pk = 'p1'. Its binary reference
        // starts as NULL.
        SQLiteUtil.executeQuery(RuntimeEnvironment.getApplication(), database, "INSERT INTO photo VALUES ('p1', NULL)");
        BinaryDataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        BinaryDataManager.getInstance().clearBinaryDataManagerState();
        server.close();
    }

    private String next() throws InterruptedException {
        String result = results.poll(20, TimeUnit.SECONDS);
        assertTrue("no result", result != null);
        return result;
    }

    private HashMap<String, String> keys() {
        HashMap<String, String> keys = new HashMap<>();
        keys.put("pk", "p1");
        return keys;
    }

    private String createTask() throws InterruptedException {
        HashMap<String, Object> context = new HashMap<>();
        context.put("URL", server.url("/blob"));
        BinaryDataManager.getInstance().createTask(database, "photo", "image", keys(), context, handler);
        String created = next();
        assertTrue(created, created.startsWith("create:"));
        // The task id is whatever follows "create:". A failed create would put an error code there
        // instead.
        return created.substring("create:".length());
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        CountDownLatch secondChunkAsked = new CountDownLatch(1);
        CountDownLatch paused = new CountDownLatch(1);
        server.handle("/blob", (exchange, request) -> {
            String range = request.headers.getFirst("Range");
            // Skips the 6 characters of "bytes=", so "bytes=1048576-2097151" gives a start of
            // 1048576.
            int start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            // Only the first request for a later range is held. Once the latch is at 0, later
            // requests pass straight through.
            if (start > 0 && secondChunkAsked.getCount() > 0) {
                // hold the first request for the second chunk until the download is paused
                secondChunkAsked.countDown();
                try {
                    paused.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // A range is at most 1 MiB and is clipped to the data: start 0 gives end 1048575, and
            // start 1048576 gives min(2097152, 1572864) - 1 = 1572863.
            int end = Math.min(start + 1024 * 1024, DATA.length) - 1;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + DATA.length);
            // copyOfRange excludes its end index, hence end + 1. The 206 status marks partial
            // content.
            LocalServer.send(exchange, 206, java.util.Arrays.copyOfRange(DATA, start, end + 1));
        });
        String blobId = createTask();

        BinaryDataManager.getInstance().startDownload(blobId, handler);
        // The second range request arriving means the first 1 MiB chunk is done, so the pause
        // lands between chunks.
        assertTrue(secondChunkAsked.await(20, TimeUnit.SECONDS));
        BinaryDataManager.getInstance().pauseDownload(blobId, handler);
        // The pause reports the 1048576 bytes of the first chunk.
        assertEquals("paused:1048576", next());
        // Releases the held request only after the pause has been reported.
        paused.countDown();

        BinaryDataManager.getInstance().resumeDownload(blobId, handler);
        String complete = next();
        assertTrue(complete, complete.startsWith("complete:"));
        File file = new File(complete.substring("complete:".length()));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        // The third request is the resumed one. It starts at the paused byte count and asks for a
        // full 1 MiB, which the server clips to the data length.
        assertEquals("bytes=1048576-2097151", server.requests.get(2).headers.getFirst("Range"));

        // the record now points to the downloaded file
        BinaryDataManager.getInstance().getBinaryDataFilePath(database, "photo", "image", keys(), handler);
        assertEquals("path:" + file.getPath(), next());
    }

    @Test
    public void startingATaskThatIsRunningIsRefused() throws Exception {
        server.handle("/blob", (exchange, request) -> {
            try {
                // The 300 ms delay keeps the first download running while the second start is
                // issued.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            LocalServer.send(exchange, 200, DATA);
        });
        String blobId = createTask();
        BinaryDataManager.getInstance().startDownload(blobId, handler);
        BinaryDataManager.getInstance().startDownload(blobId, handler);
        // The second start is refused at once with error 5006, before the first download
        // completes.
        assertEquals("complete:5006", next());
        assertTrue(next().startsWith("complete:/"));
    }

    @Test
    public void filePathOfABinaryNotDownloadedIsAnError() throws Exception {
        // The task exists but was never started, so the path lookup reports error 5001.
        createTask();
        BinaryDataManager.getInstance().getBinaryDataFilePath(database, "photo", "image", keys(), handler);
        assertEquals("path:5001", next());
    }
}
