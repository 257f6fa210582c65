/*
 * Drives BinaryFileStorageInterface's upload, list, download and delete operations against a
 * LocalServer that plays a metadata service at .../objects/File, together with upload, download
 * and poll endpoints under /services. Each operation reports through the success or failure
 * callback. Both callbacks complete one CompletableFuture with a tag and the result map, and await
 * checks that tag. The tests then read the server's recorded requests to check their order, paths,
 * methods and bodies. setUp gives the interface the application context before any operation is
 * called.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.FileAdapterInterface.BinaryFileStorageInterface;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.IFailureCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.ISuccessCallback;
import com.wellato.testing.LocalServer;
import com.wellato.testing.ShadowJobIntentService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class BinaryFileStorageInterfaceTest {

    /**
     * download_template is a JSON string nested inside the record. Its relativepath "/download/F1"
     * is resolved under /services, which is why /services/download/F1 is the endpoint served in
     * setUp.
     */
    private static final String RECORD = "{\"file_id\":\"F1\",\"file_name\":\"notes.txt\","
            + "\"download_template\":\"{\\\"relativepath\\\":\\\"/download/F1\\\"}\"}";

    private LocalServer server;
    private String base;
    /** Completed with "success" or "failure" and the result map. */
    private final CompletableFuture<Map.Entry<String, Map<String, Object>>> result = new CompletableFuture<>();
    /**
     * CompletableFuture.complete only takes effect the first time it is called, so only the first
     * callback of a test is observed.
     */
    private final ISuccessCallback success = r -> result.complete(Map.entry("success", (Map<String, Object>) r));
    private final IFailureCallback failure = r -> result.complete(Map.entry("failure", (Map<String, Object>) r));

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        base = server.url("/services/data/v1/FileSvc");
        // the metadata object: create (POST), list (GET), commit and update (PUT), delete
        server.handle("/services/data/v1/FileSvc/objects/File", (exchange, request) -> {
            String reply;
            switch (request.method) {
                case "POST":
                    // The upload_template relative path "/upload/F1" sends the chunks to
                    // /services/upload/F1.
                    reply = "{\"opstatus\":0,\"file_id\":\"F1\",\"upload_template\":\"{\\\"relativepath\\\":\\\"/upload/F1\\\"}\"}";
                    break;
                case "GET":
                    reply = "{\"opstatus\":0,\"records\":[" + RECORD + "]}";
                    break;
                case "DELETE":
                    // The 202 status together with poll_api makes the delete poll "/poll/F1?job=7"
                    // under /services before it reports.
                    reply = "{\"opstatus\":0,\"httpStatusCode\":202,\"poll_api\":\"/poll/F1?job=7\"}";
                    break;
                default:
                    // Any other method, such as the PUT commit, gets a plain success.
                    reply = "{\"opstatus\":0,\"updatedRecords\":1}";
            }
            LocalServer.send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
        });
        server.reply("/services/upload/F1", 200, "{\"opstatus\":0}");
        server.reply("/services/download/F1", 200, "the file body");
        // A poll answer with poll_status false is followed by the delete success callback in the
        // delete tests.
        server.reply("/services/poll/F1", 200, "{\"opstatus\":0,\"poll_status\":false}");
        BinaryFileStorageInterface.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Map<String, Object> await(String expected) throws Exception {
        Map.Entry<String, Map<String, Object>> entry = result.get(20, TimeUnit.SECONDS);
        // The result map is the assertion message, so a wrong tag shows what came back.
        assertEquals(String.valueOf(entry.getValue()), expected, entry.getKey());
        return entry.getValue();
    }

    /** Upload parameters of a raw-bytes file "notes.txt" holding the text. */
    private static Map<String, Object> uploadParams(String text) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("file_name", "notes.txt");
        Map<String, Object> file = new HashMap<>();
        // The rawBytes entry is read when the input type is UploadInputTypeRawBytes.
        file.put("rawBytes", text.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> uploadParams = new HashMap<>();
        uploadParams.put("headers", new HashMap<String, String>());
        uploadParams.put("metadata", metadata);
        uploadParams.put("file", file);
        return uploadParams;
    }

    @Test
    public void uploadCreatesTheMetadataSendsTheChunksAndCommits() throws Exception {
        Map<String, Object> options = new HashMap<>();
        // With "hello world" being 11 bytes and chunks of 4, the upload sends ceil(11/4) = 3
        // chunks: "hell", "o wo" and "rld".
        options.put("chunkSize", 4);
        BinaryFileStorageInterface.uploadWithUrl(base, "UploadInputTypeRawBytes", uploadParams("hello world"), success, failure, options);

        assertEquals("F1", await("success").get("file_id"));
        List<LocalServer.Request> chunks = server.requestsTo("/services/upload/F1");
        assertEquals(3, chunks.size());
        // Chunk sequence numbers start at 1, so the last of the three chunks is chunk_sequence=3.
        assertTrue(chunks.get(2).path, chunks.get(2).path.contains("chunk_sequence=3"));
        assertTrue(chunks.get(2).bodyText().contains("rld"));
        // The commit is the final request: a PUT whose JSON body names the file_id returned by the
        // create.
        LocalServer.Request commit = server.requests.get(server.requests.size() - 1);
        assertEquals("PUT", commit.method);
        assertEquals("F1", new JSONObject(commit.bodyText()).getString("file_id"));
    }

    @Test
    public void aFileOfTwoGibibytesOrMoreIsSentInChunksFromItsStart() throws Exception {
        // A separate service path gets its own create reply, which gives file id F3 and its upload
        // path.
        server.reply("/services/data/v1/BigSvc/objects/File", 200,
                "{\"opstatus\":0,\"file_id\":\"F3\",\"upload_template\":\"{\\\"relativepath\\\":\\\"/upload/F3\\\"}\"}");
        // the second chunk is refused, which ends the upload
        server.handle("/services/upload/F3", (exchange, request) -> LocalServer.send(exchange, 200,
                (request.path.contains("chunk_sequence=1") ? "{\"opstatus\":0}" : "{\"opstatus\":8009}").getBytes(StandardCharsets.UTF_8)));
        File big = File.createTempFile("big", ".bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.write("head".getBytes(StandardCharsets.UTF_8));
            // 2L << 30 is 2147483648 (2 GiB), so the length is 2147483653 bytes, beyond
            // Integer.MAX_VALUE of 2147483647. The first 4 bytes are "head".
            file.setLength((2L << 30) + 5);
        }
        Map<String, Object> uploadParams = uploadParams("unused");
        ((Map<String, Object>) uploadParams.get("file")).put("filePath", big.getPath());
        Map<String, Object> options = new HashMap<>();
        options.put("chunkSize", 4);
        try {
            BinaryFileStorageInterface.uploadWithUrl(server.url("/services/data/v1/BigSvc"), "UploadInputTypeLocalFilePath", uploadParams, success, failure, options);
            await("failure");
        } finally {
            // Deleted in finally, so the 2 GiB file does not stay on disk when await fails.
            big.delete();
        }
        List<LocalServer.Request> chunks = server.requestsTo("/services/upload/F3");
        // Exactly two chunks prove the refusal of the second one stopped the upload.
        assertEquals(2, chunks.size());
        // The first chunk carries "head", showing that reading starts at offset 0 of the large
        // file.
        assertTrue(chunks.get(0).bodyText().contains("head"));
        assertTrue(chunks.get(1).path, chunks.get(1).path.contains("chunk_sequence=2"));
    }

    @Test
    public void listSendsTheFilterAndReturnsTheRecords() throws Exception {
        // A null options argument is accepted here.
        BinaryFileStorageInterface.listFiles(base, "file_name eq 'notes.txt'", new HashMap<>(), success, failure, null);

        Map<String, Object> listed = await("success");
        assertEquals("F1", ((Map) ((List) listed.get("records")).get(0)).get("file_id"));
        // The filter goes out as the $filter query parameter, form-encoded: spaces become + and
        // quotes become %27.
        assertTrue(server.requests.get(0).path, server.requests.get(0).path.contains("$filter=file_name+eq+%27notes.txt%27"));
    }

    @Test
    public void downloadFindsTheRecordAndSavesTheFile() throws Exception {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("file_id", "F1");
        Map<String, Object> downloadParams = new HashMap<>();
        downloadParams.put("headers", new HashMap<String, String>());
        downloadParams.put("metadata", metadata);
        // Only the file_id is given, so the record is first listed to find its download_template.
        BinaryFileStorageInterface.download(base, downloadParams, success, failure, null);

        File saved = new File(String.valueOf(await("success").get("filePath")));
        try {
            assertArrayEquals("the file body".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
        } finally {
            saved.delete();
        }
        // The second request is the download, made after the metadata lookup, and it asks for
        // type=bytes.
        assertTrue(server.requests.get(1).path.startsWith("/services/download/F1?type=bytes"));
    }

    @Test
    public void deleteByIdPollsUntilTheDeletionIsDone() throws Exception {
        BinaryFileStorageInterface.deleteById(base, "F1", null, new HashMap<>(), success, failure, null);

        await("success");
        assertEquals("DELETE", server.requests.get(0).method);
        // The file id travels in the DELETE request's path or query.
        assertTrue(server.requests.get(0).path, server.requests.get(0).path.contains("file_id"));
        // The poll_api value, query included, is appended to /services as it stands.
        assertEquals("/services/poll/F1?job=7", server.requests.get(1).path);
    }

    @Test
    public void uploadAnsweredWithAPageInsteadOfJsonFails() throws Exception {
        // An HTML page with status 200 stands in the place of the create reply's JSON.
        server.reply("/services/data/v1/PageSvc/objects/File", 200, "<html><body>Please sign in</body></html>");
        BinaryFileStorageInterface.uploadWithUrl(server.url("/services/data/v1/PageSvc"), "UploadInputTypeRawBytes", uploadParams("hello"), success, failure, new HashMap<>());

        await("failure");
        // Only the create request was sent, so the upload stopped as soon as the reply could not
        // be read.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void deleteWhosePollApiHasNoQueryPollsThatPath() throws Exception {
        server.reply("/services/data/v1/PlainPollSvc/objects/File", 200,
                "{\"opstatus\":0,\"httpStatusCode\":202,\"poll_api\":\"/poll/F2\"}");
        server.reply("/services/poll/F2", 200, "{\"opstatus\":0,\"poll_status\":false}");
        BinaryFileStorageInterface.deleteById(server.url("/services/data/v1/PlainPollSvc"), "F2", null, new HashMap<>(), success, failure, null);

        await("success");
        // Without a query in poll_api, the polled path is used unchanged, with no trailing "?".
        assertEquals("/services/poll/F2", server.requestsTo("/services/poll/F2").get(0).path);
    }
}
