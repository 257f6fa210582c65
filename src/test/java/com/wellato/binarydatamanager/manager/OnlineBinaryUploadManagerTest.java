/*
 * Exercises a two-step upload. The manager first sends the upload parameters to a template
 * endpoint, then uses the returned template to send the raw bytes to the storage endpoint that the
 * template names. upload serves the given template on /template, starts the task with the bytes
 * and parameters, and waits on the latch for a completion or a failure. The assertions then
 * inspect the requests that the local server recorded. The template helper fills in the mode, the
 * store URL and a header whose value is a placeholder, which the manager replaces from the upload
 * parameters.
 */
package com.wellato.binarydatamanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Exceptions.BaseException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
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

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class)
public class OnlineBinaryUploadManagerTest {

    private LocalServer server;

    /** Waits for the first completion or failure. */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * This stays null until the completion callback runs, and then holds the body that the storage
     * endpoint returned.
     */
    private String completedDetails;
    private BinaryDataException failure;

    private final IBinaryUploadCallbacks callbacks = new IBinaryUploadCallbacks() {
        @Override
        public void onBytesUploadStarted(String id, HashMap<String, Object> context) {
        }

        @Override
        public void onByteChunkUploadCompleted(String id, String commitPartId, HashMap<String, Object> context) {
        }

        @Override
        public void onBytesUploadCompleted(String id, String fileDetails, HashMap<String, Object> context) {
            completedDetails = fileDetails;
            done.countDown();
        }

        @Override
        public void onUploadFailure(String id, BinaryDataException exception, KNYHttpResponse httpResponse, HashMap<String, Object> context) {
            failure = exception;
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        OnlineBinaryUploadManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void upload(JSONObject template, HashMap<String, Object> uploadParams) throws Exception {
        // The template reply is registered before the task starts, because the first request of
        // each upload goes to this path.
        server.reply("/template", 200, template.toString());
        HashMap<String, Object> config = new HashMap<>();
        config.put("URL", server.url("/template"));
        config.put("rawBytes", "hello bytes".getBytes("UTF-8"));
        config.put("uploadParams", uploadParams);
        // No context map is passed, and the callbacks here ignore it.
        OnlineBinaryUploadManager.getInstance().createAndStartOnlineUploadTask(config, callbacks, null);
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
    }

    private JSONObject template(String mode) throws Exception {
        // opstatus 0 marks the template as usable, and the ${bucket} value in headers is a
        // placeholder filled from the upload parameter of the same name.
        return new JSONObject().put("opstatus", 0).put("httpStatusCode", 309).put("uploadMode", mode)
                .put("Auth", "none").put("endpointUrl", server.url("/store"))
                .put("headers", new JSONObject().put("X-Bucket", "${bucket}"));
    }

    @Test
    public void binaryModePutsTheBytesWhereTheTemplateSays() throws Exception {
        server.reply("/store", 201, "{\"fileId\":\"f1\"}");
        HashMap<String, Object> params = new HashMap<>();
        params.put("bucket", "b7");
        upload(template("binary"), params);

        assertNull(failure);
        // The completion details are the storage endpoint's response body, passed through as text.
        assertEquals("{\"fileId\":\"f1\"}", completedDetails);
        LocalServer.Request put = server.requestsTo("/store").get(0);
        assertEquals("PUT", put.method);
        assertEquals("hello bytes", put.bodyText());
        // The placeholder in the template's headers came back as b7, the value of the bucket
        // parameter.
        assertEquals("b7", put.headers.getFirst("X-Bucket"));
        // the template request carried the upload parameters
        assertEquals("b7", new JSONObject(server.requestsTo("/template").get(0).bodyText()).getString("bucket"));
    }

    @Test
    public void multipartModePostsTheTemplatesParts() throws Exception {
        server.reply("/store", 200, "stored");
        HashMap<String, Object> params = new HashMap<>();
        params.put("bucket", "b7");
        params.put("fileName", "a.txt");
        // In requestBody, ${fileContent} marks the part that carries the raw bytes, and each other
        // entry becomes a part of its own with its placeholders filled in.
        JSONObject template = template("multipart").put("requestBody",
                new JSONObject().put("file", "${fileContent}").put("meta", new JSONObject().put("owner", "${bucket}")));
        upload(template, params);

        assertNull(failure);
        assertEquals("stored", completedDetails);
        LocalServer.Request post = server.requestsTo("/store").get(0);
        assertEquals("POST", post.method);
        assertTrue(post.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
        String body = post.bodyText();
        // The file part takes its filename from the fileName upload parameter, and its content is
        // the raw bytes.
        assertTrue(body, body.contains("name=\"file\"; filename=\"a.txt\"") && body.contains("hello bytes"));
        // The nested object becomes a part holding its JSON text, with ${bucket} replaced by b7.
        assertTrue(body, body.contains("name=\"meta\"") && body.contains("{\"owner\":\"b7\"}"));
    }

    @Test
    public void templateWithAnErrorOpstatusReachesTheFailureCallback() throws Exception {
        // This template has no uploadMode or endpointUrl, so the non-zero opstatus alone decides
        // the outcome.
        upload(new JSONObject().put("opstatus", 8009).put("httpStatusCode", 401), new HashMap<>());

        assertNull(completedDetails);
        assertEquals(6006, failure.getErrorCode());
        // The template's own opstatus travels as the error code of the first inner exception,
        // wrapped inside the manager's failure.
        assertEquals(8009, ((BaseException) failure.getInnerExceptions().get(0)).getErrorCode());
        // No request reaches the storage path, so the bytes are never sent after a failed
        // template.
        assertTrue(server.requestsTo("/store").isEmpty());
    }
}
