package sync.kony.com.syncv2library.Android.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.TaskEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.KSSyncMetaInfo;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.RootMetadataObject;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.Android.Utils.SyncUtils;

/**
 * Setup of an object service the way SyncEngine and SetupManager run it: database, schema upgrade,
 * meta tables, then one ObjectServiceSetupTask fetching its metadata from a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectServiceSetupTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server. The database is
     * shared, but start empties it.
     */
    private final LocalMetadataServer server = new LocalMetadataServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String resource(String name) throws Exception {
        return LocalMetadataServer.resource(name);
    }

    private TaskEvent setup(String metadataJSON, boolean incremental) throws Exception {
        return server.setup(metadataJSON, incremental);
    }

    private static List<String> columns(String table) throws Exception {
        // Brackets quote the table name, which is needed because the names contain a dot.
        // table_info returns one row per column in declared order, so callers can compare exact
        // column order.
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.executeSelectQuery("PRAGMA table_info([" + table + "])");
        List<String> names = new java.util.ArrayList<>();
        for (HashMap<String, Object> row : rows) {
            names.add(String.valueOf(row.get("name")));
        }
        return names;
    }

    private static List<HashMap<String, Object>> metadataRows() throws Exception {
        // One row per object service that has been set up, holding the timestamp of the metadata
        // it was set up with.
        return KSSyncDatabaseHelper.executeSelectQuery("SELECT objectservicename, timestamp, version FROM [konysyncMETADATA]");
    }

    @Test
    public void setupCreatesTheTablesOfRelatedObjectsAndTheMetaRow() throws Exception {
        TaskEvent event = setup(resource("shop_metadata.json"), false);
        assertEquals(TaskState.Ended, event.getCurrentTaskState());

        // The output context of the final event carries the parsed metadata tree.
        RootMetadataObject root = (RootMetadataObject) event.getOutputContext().get("rootMetadataObject");
        ObjectMetadata customer = root.objectMetadata("shop.Customer");
        // Customer's first child relationship points at Order, and Order has exactly one parent,
        // so relationships are linked in both directions.
        assertEquals("shop.Order", customer.getChildRelationships().get(0).getTargetObject().getFullyQualifiedName());
        assertEquals(1, root.objectMetadata("shop.Order").getParentRelationships().size());

        List<String> tables = KSSyncDatabaseHelper.getAllTables();
        // Each object gets a main table plus _ORIGINAL and _HISTORY companions, and setup also
        // creates the shared properties and delta context tables.
        for (String table : new String[]{"shop.Customer", "shop.Customer_ORIGINAL", "shop.Customer_HISTORY",
                "shop.Order", "shop.Order_ORIGINAL", "shop.Order_HISTORY", "konysyncPROPERTIES", "konysyncOBJECTDELTACONTEXT"}) {
            assertTrue(table, tables.contains(table));
        }
        // The object's fields come first, in exactly this order, followed by the change-type
        // column.
        assertEquals(List.of("orderId", "customerId", "total", "konysyncchangetype"), columns("shop.Order"));
        assertTrue(columns("shop.Order_HISTORY").contains("replaysequencenumber"));

        List<HashMap<String, Object>> meta = metadataRows();
        assertEquals(1, meta.size());
        assertEquals("ShopService", meta.get(0).get("objectservicename"));
        // The meta row keeps the timestamp from the served metadata, and the next incremental
        // setup sends it back.
        assertEquals("2026-12-01T10:00:00Z", meta.get(0).get("timestamp"));
        assertEquals("5", KSSyncDatabaseHelper.executeSelectQuery(
                "SELECT value FROM [konysyncPROPERTIES] WHERE key = 'dbschemaversion'").get(0).get("value"));
    }

    @Test
    public void setupAgainAppliesOnlyTheChangesTheMetadataMarks() throws Exception {
        setup(resource("shop_metadata.json"), false);
        // A user row, plus delta context rows for both objects, show what the incremental setup
        // keeps and what it removes.
        KSSyncDatabaseHelper.executeQuery("INSERT INTO [shop.Customer] (id, name) VALUES (1, 'Ada')");
        KSSyncDatabaseHelper.executeQuery("INSERT INTO [konysyncOBJECTDELTACONTEXT] (objectname) VALUES ('shop.Order'), ('shop.Customer')");

        TaskEvent event = setup(resource("shop_metadata_changed.json"), true);
        assertEquals(TaskState.Ended, event.getCurrentTaskState());
        // The stored timestamp goes back as the timestamp query parameter, with each colon
        // percent-encoded as %3A.
        assertEquals("timestamp=2026-12-01T10%3A00%3A00Z", server.lastQuery());

        for (String table : new String[]{"shop.Customer", "shop.Customer_ORIGINAL", "shop.Customer_HISTORY"}) {
            // An added field reaches all three tables of its object.
            assertTrue(table, columns(table).contains("email"));
        }
        List<String> tables = KSSyncDatabaseHelper.getAllTables();
        // A newly created object gets its tables; its history table is checked here.
        assertTrue(tables.contains("shop.Product_HISTORY"));
        // the deleted object loses its tables and its download context
        assertFalse(tables.contains("shop.Order") || tables.contains("shop.Order_ORIGINAL") || tables.contains("shop.Order_HISTORY"));
        // The deleted object's delta context row is removed, leaving Customer's row first.
        assertEquals("shop.Customer", KSSyncDatabaseHelper.executeSelectQuery(
                "SELECT objectname FROM [konysyncOBJECTDELTACONTEXT]").get(0).get("objectname"));
        // The column was added without losing the row inserted before the update.
        assertEquals("Ada", KSSyncDatabaseHelper.executeSelectQuery("SELECT name FROM [shop.Customer]").get(0).get("name"));
        // The meta row now holds the changed metadata's timestamp.
        assertEquals("2026-12-02T10:00:00Z", metadataRows().get(0).get("timestamp"));
    }

    @Test
    public void anObjectDeletedAndCreatedAgainInOneUpdateGetsItsNewTable() throws Exception {
        setup(resource("shop_metadata.json"), false);
        JSONObject changed = new JSONObject(resource("shop_metadata_changed.json"));
        // The object list of the first namespace in the changed metadata; the entry at index 1 is
        // taken as Order's.
        JSONArray objects = changed.getJSONArray("namespaces").getJSONObject(0).getJSONArray("objects");
        // Order is deleted and then created again with one more field
        JSONObject order = new JSONObject(objects.getJSONObject(1).toString()).put("action", "create");
        JSONArray fields = order.getJSONArray("fields");
        // The new field is a copy of field 2 with a new name and datatype, so it keeps any other
        // attributes that field has.
        fields.put(new JSONObject(fields.getJSONObject(2).toString()).put("name", "note").put("datatype", "string"));
        objects.put(order);

        // The incremental setup must end without error when the same object appears twice in one
        // update.
        assertEquals(TaskState.Ended, setup(changed.toString(), true).getCurrentTaskState());
        assertTrue(KSSyncDatabaseHelper.getAllTables().contains("shop.Order"));
        assertTrue(columns("shop.Order").contains("note"));
    }

    @Test
    public void theUpgradeRenamesTablesOfTheUnnamedNamespaceAndTheirDownloadContext() throws Exception {
        // Builds an old-style database by hand: tables under the unnamed-namespace prefix, and a
        // delta context table without a batchcontext column. The delta context table holds one row
        // for that prefix and one for another namespace.
        KSSyncDatabaseHelper.executeQueriesAsTransaction(List.of(
                "CREATE TABLE [kony_unnamed.Note] (id INTEGER PRIMARY KEY)",
                "CREATE TABLE [kony_unnamed.Note_HISTORY] (id INTEGER)",
                "CREATE TABLE [konysyncOBJECTDELTACONTEXT] (objectname TEXT PRIMARY KEY, deltacontext TEXT)",
                "INSERT INTO [konysyncOBJECTDELTACONTEXT] VALUES ('kony_unnamed.Note', 'd1'), ('other.Note', 'd2')"));

        // Runs the upgrade alone, without any metadata setup.
        DatabaseUpgradeManager.performUpgrade();

        List<String> tables = KSSyncDatabaseHelper.getAllTables();
        // The prefix and its dot are stripped from each table name.
        assertTrue(tables.contains("Note") && tables.contains("Note_HISTORY"));
        assertFalse(tables.contains("kony_unnamed.Note"));
        // Selecting batchcontext works only if the upgrade added that column, and ordering by
        // deltacontext puts the d1 row first.
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.executeSelectQuery(
                "SELECT objectname, batchcontext FROM [konysyncOBJECTDELTACONTEXT] ORDER BY deltacontext");
        assertEquals("Note", rows.get(0).get("objectname"));
        // Rows of other namespaces keep their names.
        assertEquals("other.Note", rows.get(1).get("objectname"));
        // The upgrade records schema version 5, stored as text.
        assertEquals("5", KSSyncDatabaseHelper.executeSelectQuery(
                "SELECT value FROM [konysyncPROPERTIES] WHERE key = 'dbschemaversion'").get(0).get("value"));
    }

    @Test
    public void anApplicationSetupWithNoObjectServiceReportsSuccess() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // Passes an empty service map and null options. The assertion right after the call has no
        // wait loop, so it relies on the callback having run before syncSetup returns.
        ApplicationSync.syncSetup(new HashMap<String, Map<String, String>>(), null, new SyncCallback() {
            @Override
            public void onSuccess(Object object) {
                done.set("ok");
            }

            @Override
            public void onFailure(Object object) {
                done.set(object);
            }
        });
        assertEquals("ok", done.get());
    }

    @Test
    public void anErrorOpstatusFailsTheSetupWithoutTables() throws Exception {
        // A reply body with a nonzero opstatus and no namespaces.
        TaskEvent event = setup("{\"opstatus\": 8009, \"errmsg\": \"Service not found\"}", false);
        assertEquals(TaskState.Errored, event.getCurrentTaskState());
        OfflineObjectsException error = SyncUtils.getSyncExceptionFromTaskErrorContext(event.getErrorContext());
        // The metadata error is wrapped in the library's exception with this code.
        assertEquals(2038, error.getErrorCode());
        // An error reply creates no table and writes no meta row.
        assertFalse(KSSyncDatabaseHelper.getAllTables().contains("shop.Customer"));
        assertTrue(metadataRows().isEmpty());
    }

    @Test
    public void dropRemovesWhatSetupMadeAndResetStartsTheCountersAgain() throws Exception {
        setup(resource("shop_metadata.json"), false);
        KSSyncMetaInfo metaInfo = new KSSyncMetaInfo("ShopService");
        // Generated ids count down from -1, one step per call.
        assertEquals(-1, metaInfo.getLastGeneratedId());
        assertEquals(-2, metaInfo.getLastGeneratedId());
        // A new instance continues at -3, so the counter is not kept only in the instance.
        assertEquals(-3, new KSSyncMetaInfo("ShopService").getLastGeneratedId());

        // Drop reports success and leaves no table at all, meta tables included.
        assertTrue(KSSyncDatabaseHelper.dropAllTables(null));
        assertTrue(KSSyncDatabaseHelper.getAllTables().isEmpty());

        // reset is drop followed by setup
        assertEquals(TaskState.Ended, setup(resource("shop_metadata.json"), false).getCurrentTaskState());
        assertTrue(KSSyncDatabaseHelper.getAllTables().contains("shop.Order"));
        // After a drop and a new setup, the counter starts again from -1.
        assertEquals(-1, new KSSyncMetaInfo("ShopService").getLastGeneratedId());
    }
}
