/*
 * Runs the create, read and update ORM managers on a database set up from shop_metadata.json
 * through a local metadata server. The tests then query the main, _ORIGINAL and _HISTORY tables
 * with raw SQL. Records and option maps are built from alternating key and value arguments.
 * Failures are compared by the code of the OfflineObjectsException each call throws. Each test
 * gets a fresh server and setup, and the server is stopped after it.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Setup.LocalMetadataServer;

/**
 * Create, read and update of records after a setup against the local metadata server, and the
 * Main, Original and History rows they leave for rollback and upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ORMManagersTest {

    private final LocalMetadataServer server = new LocalMetadataServer();
    private SDKObject customer;
    private SDKObject order;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Runs after the server has started and before the setup that uses it.
        KSSDKObjectService.clearObjectServiceMap();
        server.setupThroughSetupManager(LocalMetadataServer.resource("shop_metadata.json"));
        customer = new SDKObject("ShopService", "Customer", "shop", false);
        order = new SDKObject("ShopService", "Order", "shop", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments alternate key, value: ("id", 1, "name", "Ada") gives {id=1, name=Ada}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static SDKObjectRecord record(SDKObject object, SDKObjectRecordAction action, Object... keyValues) {
        HashMap<String, Object> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        SDKObjectRecord record = new SDKObjectRecord(data, object);
        record.setAction(action);
        return record;
    }

    private static List<HashMap<String, Object>> rows(String query) throws Exception {
        return KSSyncDatabaseHelper.executeSelectQuery(query);
    }

    /**
     * Returns whatever the create manager returns; the first test reads that result as the created
     * record's map.
     */
    private Object create(SDKObject object, Map<String, Object> options, Object... keyValues) throws Exception {
        return KSCreateORMManager.getInstance().perform(record(object, SDKObjectRecordAction.create, keyValues), options);
    }

    /**
     * Uses the same pairing as record(). Nesting calls builds nested maps, as in
     * options("whereCondition", options("name", "Alan")).
     */
    private static Map<String, Object> options(Object... keyValues) {
        Map<String, Object> options = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            options.put((String) keyValues[i], keyValues[i + 1]);
        }
        return options;
    }

    /**
     * Returns the error code of an OfflineObjectsException. Any other exception propagates, and a
     * call that completes normally fails the test. The return 0 only satisfies the compiler, since
     * fail throws.
     */
    private static int errorCode(ThrowingRunnable action) throws Exception {
        try {
            action.run();
        } catch (OfflineObjectsException e) {
            return e.getErrorCode();
        }
        fail("no error");
        return 0;
    }

    /**
     * A custom interface is needed because Runnable cannot throw checked exceptions.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void createReadAndUpdateAreTrackedForUploadAndRollback() throws Exception {
        Object created = create(customer, options(), "id", 1, "name", "Ada");
        assertEquals("Ada", ((Map<?, ?>) created).get("name"));
        create(customer, options(), "id", 2, "name", "Alan");

        // The read gets no record, only metadata and a where condition. Of the two customers, only
        // id 2 matches name Alan.
        List<?> read = (List<?>) KSReadORMManager.getInstance().perform(null,
                options("metadata", customer.getMetadata(), "whereCondition", options("name", "Alan")));
        assertEquals(1, read.size());
        // The id is read through Number so the check holds whatever integral type the row map
        // holds.
        assertEquals(2L, ((Number) ((Map<?, ?>) read.get(0)).get("id")).longValue());

        // The update is chosen by primary key 1 and is expected to report 1 changed row. The row
        // for id 2 must stay "Alan".
        Object updated = KSUpdateORMManager.getInstance().perform(record(customer, SDKObjectRecordAction.update, "name", "Grace"),
                options("metadata", customer.getMetadata(), "primaryKeys", options("id", 1)));
        assertEquals(1, updated);
        assertEquals("Grace", rows("SELECT name FROM [shop.Customer] WHERE id = 1").get(0).get("name"));
        assertEquals("Alan", rows("SELECT name FROM [shop.Customer] WHERE id = 2").get(0).get("name"));

        // History: one row per change, in replay order, with the action codes
        List<HashMap<String, Object>> history = rows(
                "SELECT id, name, konysyncchangetype, replaysequencenumber FROM [shop.Customer_HISTORY] ORDER BY replaysequencenumber");
        // Two creates and one update give three history rows. Ordered by replay sequence, their
        // change types are 1, 1, 2, and the update is third, with sequence number 3 and the new
        // name.
        assertEquals(3, history.size());
        assertEquals(List.of(1L, 1L, 2L), List.of(code(history, 0), code(history, 1), code(history, 2)));
        assertEquals("Grace", history.get(2).get("name"));
        assertEquals(3L, ((Number) history.get(2).get("replaysequencenumber")).longValue());
        // Original: the row as it was before its first change only
        List<HashMap<String, Object>> original = rows("SELECT id, name, konysyncchangetype FROM [shop.Customer_ORIGINAL] WHERE id = 1");
        assertEquals(1, original.size());
        assertEquals("Ada", original.get(0).get("name"));
        // The change type is the create's 1, not the later update's 2.
        assertEquals(1L, code(original, 0));
    }

    private static long code(List<HashMap<String, Object>> rows, int index) {
        return ((Number) rows.get(index).get("konysyncchangetype")).longValue();
    }

    @Test
    public void deferredChangesKeepDeferredCodesAndBlockAnUploadedChangeUntilMarked() throws Exception {
        // With markForUpload false, the create's history row gets change type 6 instead of 1. Its
        // original row still gets 1.
        create(customer, options("markForUpload", false), "id", 5, "name", "Edsger");
        assertEquals(6L, code(rows("SELECT konysyncchangetype FROM [shop.Customer_HISTORY]"), 0));
        assertEquals(1L, code(rows("SELECT konysyncchangetype FROM [shop.Customer_ORIGINAL]"), 0));

        KSUpdateORMManager.getInstance().perform(record(customer, SDKObjectRecordAction.update, "name", "E."),
                options("metadata", customer.getMetadata(), "primaryKeys", options("id", 5), "markForUpload", false));
        // The deferred update is the second change, replay sequence 2, and gets 7 instead of 2.
        assertEquals(7L, code(rows("SELECT konysyncchangetype FROM [shop.Customer_HISTORY] WHERE replaysequencenumber = 2"), 0));

        // Leaving markForUpload out on a row that still has deferred changes is expected to fail
        // with 2305. The next line shows the stored name stays unchanged.
        assertEquals(2305, errorCode(() -> KSUpdateORMManager.getInstance().perform(
                record(customer, SDKObjectRecordAction.update, "name", "Dijkstra"),
                options("metadata", customer.getMetadata(), "primaryKeys", options("id", 5)))));
        assertEquals("E.", rows("SELECT name FROM [shop.Customer]").get(0).get("name"));
    }

    @Test
    public void recordsBreakingTheMetadataAreRefusedAndNothingIsWritten() throws Exception {
        // Refused cases: no primary key gives 2308, an extra nickname field gives 2310, an order
        // naming customer 99 gives 2302, and an update of the absent id 42 gives 2301.
        assertEquals(2308, errorCode(() -> create(customer, options(), "name", "no key")));
        assertEquals(2310, errorCode(() -> create(customer, options(), "id", 3, "nickname", "x")));
        // an order naming a customer that is not there
        assertEquals(2302, errorCode(() -> create(order, options(), "orderId", 1, "customerId", 99)));
        assertEquals(2301, errorCode(() -> KSUpdateORMManager.getInstance().perform(
                record(customer, SDKObjectRecordAction.update, "name", "x"),
                options("metadata", customer.getMetadata(), "primaryKeys", options("id", 42)))));
        // None of the refused calls left history or order rows.
        assertTrue(rows("SELECT * FROM [shop.Customer_HISTORY]").isEmpty());
        assertTrue(rows("SELECT * FROM [shop.Order]").isEmpty());

        create(customer, options(), "id", 7, "name", "Barbara");
        // Customer 7 now exists, so this order is accepted, unlike the one naming 99.
        create(order, options(), "orderId", 1, "customerId", 7, "total", 9.5);
        // a partial update by a where condition: the fields left out keep their values
        assertEquals(1, KSUpdateORMManager.getInstance().perform(record(order, SDKObjectRecordAction.update, "total", 12.0),
                options("metadata", order.getMetadata(), "whereCondition", options("customerId", 7))));
        // Only total was in the update record, yet customerId still reads 7 and total reads 12.0.
        HashMap<String, Object> stored = rows("SELECT customerId, total FROM [shop.Order]").get(0);
        assertEquals(7L, ((Number) stored.get("customerId")).longValue());
        assertEquals(12.0, ((Number) stored.get("total")).doubleValue(), 0);
        // Two order history rows: the create and the update.
        assertEquals(2, rows("SELECT * FROM [shop.Order_HISTORY]").size());
    }
}
