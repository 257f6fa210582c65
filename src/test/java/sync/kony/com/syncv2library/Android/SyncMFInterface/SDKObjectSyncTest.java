/*
 * Exercises offline object create, read, update and delete through SDKObjectSync against a local
 * metadata server loaded from shop_metadata.json, checking returned rows, the customer history
 * table and error codes. Each test starts the server, clears the object service map and loads the
 * metadata before it builds any SDKObjectSync, and the server is stopped after each test. The two
 * tests share no data, because setUp runs again before each one.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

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

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSDKObjectService;
import sync.kony.com.syncv2library.Android.Setup.LocalMetadataServer;

@RunWith(RobolectricTestRunner.class)
public class SDKObjectSyncTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test starts and stops its
     * own server.
     */
    private final LocalMetadataServer server = new LocalMetadataServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // This runs before the metadata setup, so the map starts empty for the metadata each test
        // loads.
        KSSDKObjectService.clearObjectServiceMap();
        server.setupThroughSetupManager(LocalMetadataServer.resource("shop_metadata.json"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a map from alternating key and value arguments: map("id", 1, "name", "Ada") gives
     * {id=1, name=Ada}. An odd count throws ArrayIndexOutOfBoundsException, and a key that is not
     * a String throws ClassCastException.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Runs raw SQL through the database helper, to check tables that the SDKObjectSync API does
     * not return.
     */
    private static List<HashMap<String, Object>> rows(String q) throws Exception {
        return KSSyncDatabaseHelper.executeSelectQuery(q);
    }

    @Test
    public void crudThroughThePublicApi() throws Exception {
        SDKObjectSync customers = new SDKObjectSync("shop.Customer", "ShopService");
        SDKObjectSync orders = new SDKObjectSync("shop.Order", "ShopService");
        assertEquals("Ada", customers.create(map("id", 1, "name", "Ada"), null).get("name"));
        customers.create(map("id", 2, "name", "Alan"), null);
        orders.create(map("orderId", 10, "customerId", 1, "total", 3.5), null);
        orders.create(map("orderId", 11, "customerId", 2, "total", 4), null);

        // whereCondition filters on column values and primaryKeys selects by key; a null options
        // map returns every row, as the next assertion shows with 2.
        List<HashMap<String, Object>> found = customers.get(map("whereCondition", map("name", "Alan")));
        assertEquals(1, found.size());
        assertEquals(2, customers.get(null).size());
        // update returns the number of rows it changed: one here, customer 1.
        assertEquals(1, customers.update(map("name", "Grace"), map("primaryKeys", map("id", 1))));
        assertEquals("Grace", customers.get(map("primaryKeys", map("id", 1))).get(0).get("name"));

        // delete cascades to the customer's orders
        assertTrue(customers.delete(map("primaryKeys", map("id", 1))));
        // Only Alan remains. Order 10, which belongs to customer 1, is gone, so only order 11 is
        // left.
        assertEquals(1, customers.get(null).size());
        assertEquals(1, orders.get(null).size());
        List<HashMap<String, Object>> history = rows("SELECT konysyncchangetype FROM [shop.Customer_HISTORY] ORDER BY replaysequencenumber");
        // The newest history row, by replaysequencenumber, follows two creates, an update and the
        // delete, and it must carry change type 3.
        assertEquals(3L, ((Number) history.get(history.size() - 1).get("konysyncchangetype")).longValue());

        // This removes order 11, the only order left with customerId 2.
        assertTrue(orders.delete(map("whereCondition", map("customerId", 2))));
        assertEquals(0, orders.get(null).size());
        try {
            // A customer created without its id key must be rejected with code 2308.
            customers.create(map("name", "no key"), null);
            fail();
        } catch (OfflineObjectsException e) {
            assertEquals(2308, e.getErrorCode());
        }
        try {
            // An object name absent from the metadata fails in the constructor with code 2333.
            new SDKObjectSync("shop.Nothing", "ShopService");
            fail();
        } catch (OfflineObjectsException e) {
            assertEquals(2333, e.getErrorCode());
        }
    }

    @Test
    public void nullNumberFields() throws Exception {
        SDKObjectSync customers = new SDKObjectSync("shop.Customer", "ShopService");
        SDKObjectSync orders = new SDKObjectSync("shop.Order", "ShopService");
        customers.create(map("id", 1, "name", "Ada"), null);
        // Order 10 passes total as an explicit null and order 11 leaves total out; both creates
        // must succeed.
        orders.create(map("orderId", 10, "customerId", 1, "total", null), null);
        orders.create(map("orderId", 11, "customerId", 1), null);
        // Moving order 10 to customer 2 means the where-delete below removes only order 10.
        assertEquals(1, orders.update(map("customerId", 2), map("primaryKeys", map("orderId", 10))));
        assertTrue(orders.delete(map("whereCondition", map("customerId", 2))));
        // the cascade deletes order 11, whose total is null too
        assertTrue(customers.delete(map("primaryKeys", map("id", 1))));
        assertEquals(0, orders.get(null).size());
    }
}
