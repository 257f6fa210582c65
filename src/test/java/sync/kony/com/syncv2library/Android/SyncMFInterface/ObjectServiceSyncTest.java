/*
 * Exercises download, upload, rollback, progress reporting and integrity checks of the ShopService
 * object service against an in-process back end registered on the local metadata server. setUpWith
 * adds create, update and delete operations to each object of the metadata, optionally letting the
 * customer's create carry nested orders. It then sets the service up through SetupManager and
 * builds the service sync object. backEnd serves two download pages linked by a batch context and
 * answers uploads record by record, keeping every download query and the last upload request for
 * the assertions. Each test waits through the server's job pump until its callback fires.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHTTPMessageIntegrityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.SyncEngine;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Setup.LocalMetadataServer;

/**
 * Download and upload sync of the ShopService object service, rollback, against a stand-in of the
 * sync back end on 127.0.0.1: a POST to the service url with the method override GET downloads
 * (paged by batch_context), with UPLOAD it takes the records and answers per record.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectServiceSyncTest {

    /**
     * setUp starts the server and tearDown stops it.
     */
    private final LocalMetadataServer server = new LocalMetadataServer();
    /**
     * Synchronized because the back end adds to it on the server's handler thread while the test
     * thread reads it.
     */
    private final List<String> downloadQueries = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Copy of the most recent upload request, taken before the reply mutates the records.
     */
    private final AtomicReference<JSONObject> uploaded = new AtomicReference<>();
    private SDKObjectServiceSync service;
    /** Customer's create nests the orders created with it (hierarchical upload). */
    private boolean nestOrders;

    @Before
    public void setUp() throws Exception {
        setUpWith(false);
    }

    /**
     * Called by setUp, and again by the hierarchical test after it stops the server, since each
     * start creates a new server and empties the database.
     */
    private void setUpWith(boolean nested) throws Exception {
        nestOrders = nested;
        server.start();
        // Cleared before the new setup registers ShopService again.
        KSSDKObjectService.clearObjectServiceMap();
        // Registered before setup, so the services url answers as soon as a sync starts.
        server.handle("/services/ShopService", this::backEnd);
        // create, update and delete operations without child objects: both objects upload flat
        JSONObject metadata = new JSONObject(LocalMetadataServer.resource("shop_metadata.json"));
        JSONArray objects = metadata.getJSONArray("namespaces").getJSONObject(0).getJSONArray("objects");
        // i is the object's position in the list. Index 0 is the customer, the only object that
        // can get nested actions.
        for (int i = 0; i < objects.length(); i++) {
            JSONObject operations = new JSONObject();
            for (String type : new String[]{"create", "update", "delete"}) {
                JSONArray actions = new JSONArray();
                // In the nested case, the first object's create lists Order as a supported child
                // with no actions of its own. All other operations get empty action lists.
                if (nestOrders && i == 0 && type.equals("create")) {
                    actions.put(new JSONObject().put("type", new JSONArray().put("create"))
                            .put("supportedObjects", new JSONArray().put(new JSONObject().put("name", "Order").put("actions", new JSONArray()))));
                }
                operations.put(type, new JSONObject().put("name", objects.getJSONObject(i).getString("name")).put("actions", actions));
            }
            objects.getJSONObject(i).put("operations", operations);
        }
        // Serves the edited copy of the metadata, with the operations added above.
        server.setupThroughSetupManager(metadata.toString());
        service = new SDKObjectServiceSync("ShopService");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void backEnd(HttpExchange exchange) throws java.io.IOException {
        // The body is read in full before replying, even for downloads, which ignore it.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            // Uploads are told apart by the method override header, and every other request is
            // treated as a download.
            if ("UPLOAD".equals(exchange.getRequestHeaders().getFirst("X-Http-Method-Override"))) {
                String path = exchange.getRequestURI().getPath();
                // Takes the object name from the last path segment when the path has an /objects/
                // part; for example, /services/ShopService/objects/shop.Order gives shop.Order. A
                // service-wide upload is answered as Customer records.
                reply = uploadReply(new JSONObject(body), path.contains("/objects/") ? path.substring(path.lastIndexOf('/') + 1) : "shop.Customer");
            } else {
                String query = String.valueOf(exchange.getRequestURI().getRawQuery());
                // Every download query is kept, so tests can check the batch and delta contexts
                // sent.
                downloadQueries.add(query);
                // A request without batch_context=b1 gets two customers, with hasMoreRecords true
                // and b1 as the batch context. A request carrying b1 gets the last page: one
                // order, hasMoreRecords false and delta context d1.
                reply = query.contains("batch_context=b1")
                        ? "{\"opstatus\":0,\"hasMoreRecords\":false,\"deltacontext\":\"d1\",\"objects\":[{\"name\":\"shop.Order\",\"opstatus\":0,"
                        + "\"records\":[{\"orderId\":10,\"customerId\":1,\"total\":2.5,\"_metadata\":{\"action\":\"create\"}}]}]}"
                        : "{\"opstatus\":0,\"hasMoreRecords\":true,\"batch_context\":\"b1\",\"objects\":[{\"name\":\"shop.Customer\",\"opstatus\":0,"
                        + "\"records\":[{\"id\":1,\"name\":\"Ada\",\"_metadata\":{\"action\":\"create\"}},{\"id\":2,\"name\":\"Alan\",\"_metadata\":{\"action\":\"create\"}}]}]}";
            }
        } catch (Exception e) {
            // Any failure while building the reply becomes an opstatus 1 body carrying the
            // exception's text, not an HTTP error.
            reply = "{\"opstatus\":1,\"errmsg\":\"" + e + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The status is always 200, so success or failure shows only in the body's opstatus.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Accepts every record but the customer named "Bad", answering them as records of the object. */
    private String uploadReply(JSONObject request, String object) throws Exception {
        // Copied because the loop below writes opstatus into each record's metadata and renames
        // nested orders in place.
        uploaded.set(new JSONObject(request.toString()));
        JSONArray records = request.getJSONArray("records");
        JSONArray customers = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            JSONObject metadata = record.getJSONObject("_metadata");
            // Only a record whose name is exactly Bad is refused, with opstatus 500 and an error
            // message; all others get opstatus 0.
            boolean rejected = "Bad".equals(record.optString("name"));
            metadata.put("opstatus", rejected ? 500 : 0);
            if (rejected) {
                metadata.put("errmsg", "name refused");
            }
            // nested orders come back under their object's fully qualified name
            JSONArray orders = (JSONArray) record.remove("Order");
            if (orders != null) {
                record.put("shop.Order", orders);
            }
            customers.put(record);
        }
        // Every record, accepted or not, is returned under the one object name, with an overall
        // opstatus of 0.
        return new JSONObject().put("opstatus", 0)
                .put("objects", new JSONArray().put(new JSONObject().put("name", object).put("records", customers))).toString();
    }

    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        // Arguments alternate key and value; an odd count throws at the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<HashMap<String, Object>> rows(String q) throws Exception {
        return KSSyncDatabaseHelper.executeSelectQuery(q);
    }

    /** Runs a sync of the service; its success or failure result. */
    private Object sync(String syncType, SyncProgressCallback progress) throws Exception {
        // Both callbacks store into done, so the returned object is whatever either path
        // delivered.
        AtomicReference<Object> done = new AtomicReference<>();
        service.startSync(map("syncType", syncType), new SyncCallback() {
            public void onSuccess(Object object) {
                done.set(object);
            }

            public void onFailure(Object object) {
                done.set(object);
            }
        }, progress);
        // Waits up to about ten seconds, pumping queued HTTP jobs.
        server.await(() -> done.get() != null);
        return done.get();
    }

    @Test
    public void downloadInTwoBatches() throws Exception {
        Object result = sync("downloadOnly", null);
        // A status of 0 in the result map marks the sync as successful.
        assertEquals(0, ((Map<?, ?>) result).get("status"));
        // Two requests: the first page, then the one carrying b1.
        assertEquals(2, downloadQueries.size());
        assertTrue(downloadQueries.get(1).contains("batch_context=b1"));
        assertEquals("Alan", rows("SELECT name FROM [shop.Customer] WHERE id = 2").get(0).get("name"));
        // The total is read as a Number, so the test does not depend on which numeric type the
        // column returns.
        assertEquals(2.5, ((Number) rows("SELECT total FROM [shop.Order] WHERE orderId = 10").get(0).get("total")).doubleValue(), 0);
        // The delta context from the last page is stored for the next download.
        assertEquals("d1", rows("SELECT deltacontext FROM [konysyncOBJECTDELTACONTEXT]").get(0).get("deltacontext"));

        // the next download sends the kept delta context
        sync("downloadOnly", null);
        // Index 2 is the next sync's first request, which now carries deltacontext=d1.
        assertTrue(downloadQueries.get(2).contains("deltacontext=d1"));
    }

    @Test
    public void uploadKeepsTheRejectedRecordWithItsError() throws Exception {
        SDKObjectSync customers = new SDKObjectSync("shop.Customer", "ShopService");
        // Two creates, then an update of the first record, all waiting to upload.
        customers.create(map("id", 1, "name", "Ada"), null);
        customers.create(map("id", 2, "name", "Bad"), null);
        customers.update(map("name", "Grace"), map("primaryKeys", map("id", 1)));

        Map<?, ?> result = (Map<?, ?>) sync("uploadOnly", null);
        assertEquals(0, result.get("status"));
        // The update is sent as its own record, so three records upload rather than two.
        assertEquals(3, uploaded.get().getJSONArray("records").length());
        List<?> uploadErrors = (List<?>) ((Map<?, ?>) result.get("syncErrors")).get("upload");
        assertEquals(1, uploadErrors.size());
        // The refused record appears in syncErrors under upload, with the back end's message,
        // while the overall status stays 0.
        assertTrue(uploadErrors.get(0).toString().contains("name refused"));

        // the accepted record is synced, the rejected one waits in the history
        assertNull(rows("SELECT konysyncchangetype FROM [shop.Customer] WHERE id = 1").get(0).get("konysyncchangetype"));
        List<HashMap<String, Object>> history = rows("SELECT id FROM [shop.Customer_HISTORY]");
        // Only the refused record stays in the history, and the accepted record leaves no original
        // copy.
        assertEquals(1, history.size());
        assertEquals(2L, ((Number) history.get(0).get("id")).longValue());
        assertEquals(0, rows("SELECT id FROM [shop.Customer_ORIGINAL] WHERE id = 1").size());
    }

    @Test
    public void rollbackRestoresTheOriginalRows() throws Exception {
        // The downloaded rows are the baseline that the rollback returns to.
        sync("downloadOnly", null);
        SDKObjectSync customers = new SDKObjectSync("shop.Customer", "ShopService");
        customers.update(map("name", "Grace"), map("primaryKeys", map("id", 1)));
        customers.create(map("id", 3, "name", "Edsger"), null);
        // Three kinds of local change across two objects: an update, a create and a delete.
        new SDKObjectSync("shop.Order", "ShopService").delete(map("primaryKeys", map("orderId", 10)));

        AtomicReference<Object> done = new AtomicReference<>();
        // done is checked right after the call with no wait, so the rollback must report before
        // returning, and the test expects true.
        service.rollback(new SyncCallback() {
            public void onSuccess(Object object) {
                done.set(object);
            }

            public void onFailure(Object object) {
                done.set(object);
            }
        });
        assertEquals(true, done.get());
        assertEquals("Ada", rows("SELECT name FROM [shop.Customer] WHERE id = 1").get(0).get("name"));
        // The created record is gone, leaving the two downloaded customers, and the deleted order
        // is back.
        assertEquals(2, rows("SELECT id FROM [shop.Customer]").size());
        assertEquals(1, rows("SELECT orderId FROM [shop.Order]").size());
        assertEquals(0, rows("SELECT id FROM [shop.Customer_HISTORY]").size());
    }

    @Test
    public void progressFollowsThePhases() throws Exception {
        // One pending create, so the upload phase has a record to send.
        new SDKObjectSync("shop.Customer", "ShopService").create(map("id", 5, "name", "Barbara"), null);
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        AtomicReference<Map<?, ?>> downloadEnd = new AtomicReference<>();
        sync("fullSync", object -> {
            Map<?, ?> context = (Map<?, ?>) object;
            // Each progress context yields a "phase state" string such as "Upload Started".
            String event = context.get("phase") + " " + context.get("state");
            events.add(event);
            if (event.equals("Download Ended")) {
                downloadEnd.set(context);
            }
        });
        // Waits separately for the final progress event instead of assuming it arrived before the
        // result callback.
        server.await(() -> events.contains("Sync Ended"));
        // the download ends once, after its second batch, with the records of both batches
        assertEquals(List.of("Sync Started", "Upload Started", "Upload InProgress", "Upload Ended",
                "Download Started", "Download InProgress", "Download Started", "Download InProgress", "Download Ended",
                "Sync Ended"), events);
        // Two customers from the first page plus one order from the second give 3.
        assertEquals(3, downloadEnd.get().get("totalDownloadedRecords"));
    }

    @Test
    public void aDownloadReplyThatFailsTheIntegrityCheckReportsThatError() throws Exception {
        // Turns on response validation for the server's host. The setting is global, so it is
        // removed in finally to let later tests download normally.
        KNYHTTPMessageIntegrityManager.setIntegrityCheck(map("algo", "SHA256", "salt", "pepper", "headerName", "X-Test",
                "hostNamesList", new ArrayList<>(List.of("127.0.0.1")), "validateResp", true));
        try {
            // the local server signs none of its replies
            assertEquals(2043, ((OfflineObjectsException) sync("downloadOnly", null)).getErrorCode());
        } finally {
            KNYHTTPMessageIntegrityManager.removeIntegrityCheck();
        }
    }

    @Test
    public void applicationSyncRunsEachService() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // Syncs every service that has been set up; the result maps each service name to its own
        // result.
        ApplicationSync.startSync(map("syncType", "downloadOnly"), new SyncCallback() {
            public void onSuccess(Object object) {
                done.set(object);
            }

            public void onFailure(Object object) {
                done.set(object);
            }
        }, null);
        server.await(() -> done.get() != null);
        assertEquals(0, ((Map<?, ?>) ((Map<?, ?>) done.get()).get("ShopService")).get("status"));
        // The download filled the customer table through the application-level path.
        assertEquals(2, rows("SELECT id FROM [shop.Customer]").size());
    }

    @Test
    public void hierarchicalUploadNestsChildRecords() throws Exception {
        // The server started by setUp is stopped before setUpWith starts a new one with nested
        // orders.
        server.stop();
        setUpWith(true);
        new SDKObjectSync("shop.Customer", "ShopService").create(map("id", 7, "name", "Kathleen"), null);
        // An order whose customerId matches the customer created just before.
        new SDKObjectSync("shop.Order", "ShopService").create(map("orderId", 70, "customerId", 7, "total", 1), null);
        assertEquals(0, ((Map<?, ?>) sync("uploadOnly", null)).get("status"));
        JSONArray records = uploaded.get().getJSONArray("records");
        // One top-level record: the order travels inside the customer's record under the key
        // Order.
        assertEquals(1, records.length());
        assertEquals(70, records.getJSONObject(0).getJSONArray("Order").getJSONObject(0).getInt("orderId"));
        // Both histories are empty, so the nested order counted as uploaded, answered by the
        // reply's shop.Order entry.
        assertEquals(0, rows("SELECT id FROM [shop.Customer_HISTORY]").size());
        assertEquals(0, rows("SELECT orderId FROM [shop.Order_HISTORY]").size());
    }

    @Test
    public void objectSyncUploadsThatObjectOnly() throws Exception {
        new SDKObjectSync("shop.Customer", "ShopService").create(map("id", 8, "name", "Frances"), null);
        new SDKObjectSync("shop.Order", "ShopService").create(map("orderId", 80, "customerId", 8, "total", 2), null);
        AtomicReference<Object> done = new AtomicReference<>();
        // Syncs the Order object alone, given by service, object and namespace names. The callback
        // stores the error if there is one, otherwise the result.
        SyncEngine.getSharedInstance().startSyncSessionForObject(map("syncType", "uploadOnly"),
                new SDKObject("ShopService", "Order", "shop", false), (result, error) -> done.set(error != null ? error : result), null);
        server.await(() -> done.get() != null);
        JSONArray records = uploaded.get().getJSONArray("records");
        // Only the order uploads, although a customer change is also pending.
        assertEquals(1, records.length());
        assertEquals(80, records.getJSONObject(0).getInt("orderId"));
        assertEquals(0, ((Map<?, ?>) done.get()).get("status"));
        assertEquals(0, rows("SELECT orderId FROM [shop.Order_HISTORY]").size());
        // the customer waits for the service's sync
        assertEquals(1, rows("SELECT id FROM [shop.Customer_HISTORY]").size());
    }
}
