/*
 * Parses one fixed download response two ways. ObjectServiceDownloadResponse gives the per-object
 * results, and DownloadResponseMetadata gives the paging state for the next request. A last test
 * checks that each schema version constant maps back to itself by its stored number.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import sync.kony.com.syncv2library.Android.Constants.DatabaseSchemaVersion;

/**
 * The download response of an object service as the sync server sends it: paging fields at the
 * top, per object its status and records, each record with its "_metadata" and its child
 * object's records nested under the child's name.
 */
public class DownloadResponseTest {

    /**
     * Two objects: Orders succeeds, with one record holding a null field and a nested Lines child.
     * Stock fails, with a nonzero opstatus, an errmsg and no records. hasMoreRecords is sent as
     * the text "true".
     */
    private static final String RESPONSE = "{\"opstatus\":0,\"httpStatusCode\":200,\"hasMoreRecords\":\"true\","
            + "\"batch_context\":\"b-2\",\"deltacontext\":\"1700000000\",\"objects\":["
            + "{\"name\":\"Orders\",\"opstatus\":0,\"records\":[{\"id\":7,\"note\":null,"
            + "\"_metadata\":{\"checksum\":\"c7\",\"action\":\"update\"},"
            + "\"Lines\":[{\"id\":70,\"orderId\":7,\"_metadata\":{\"checksum\":\"c70\"}}]}]},"
            + "{\"name\":\"Stock\",\"opstatus\":500301,\"errmsg\":\"backend down\"}]}";

    @Test
    public void objectServiceResponseGivesRecordsAsMapsWithNestedChildren() throws Exception {
        JSONObject json = new JSONObject(RESPONSE);
        List<ObjectsInOSDownloadResponse> objects = new ObjectServiceDownloadResponse(json).getObjects();

        assertEquals(2, objects.size());
        ObjectsInOSDownloadResponse orders = objects.get(0);
        assertEquals("Orders", orders.getName());
        assertEquals(0, orders.getOpstatus());
        Map<?, ?> order = (Map<?, ?>) orders.getRecords().get(0);
        // The id stays an Integer, so it equals 7 and not 7L.
        assertEquals(7, order.get("id"));
        // A JSON null is kept as a key mapped to Java null. It is neither dropped nor left as the
        // org.json null marker.
        assertTrue(order.containsKey("note"));
        assertNull(order.get("note"));
        assertEquals("c7", ((Map<?, ?>) order.get("_metadata")).get("checksum"));
        Map<?, ?> line = (Map<?, ?>) ((List<?>) order.get("Lines")).get(0);
        assertEquals(7, line.get("orderId"));
        assertEquals("c70", ((Map<?, ?>) line.get("_metadata")).get("checksum"));

        ObjectsInOSDownloadResponse stock = objects.get(1);
        assertEquals(500301, stock.getOpstatus());
        assertEquals("backend down", stock.getErrmsg());
        // An object without a records array gives null, not an empty list.
        assertNull(stock.getRecords());
    }

    @Test
    public void pagingFieldsGiveTheSyncContextForTheNextBatch() throws Exception {
        DownloadResponseMetadata metadata = new DownloadResponseMetadata(new JSONObject(RESPONSE));

        // The text "true" reads as true.
        assertTrue(metadata.getHasMoreRecords());
        assertEquals("b-2", metadata.getSyncContext().getBatchContext());
        assertEquals("1700000000", metadata.getSyncContext().getDeltaContext());

        // A response without paging fields means no further batch, and its batch context is null.
        DownloadResponseMetadata lastBatch = new DownloadResponseMetadata(new JSONObject("{\"opstatus\":0}"));
        assertFalse(lastBatch.getHasMoreRecords());
        assertNull(lastBatch.getSyncContext().getBatchContext());
    }

    @Test
    public void storedSchemaVersionReadsBackAsTheSameVersion() {
        // DatabaseUpgradeManager stores getValue() and reads it back through values()[value].
        for (DatabaseSchemaVersion version : DatabaseSchemaVersion.values()) {
            // This holds only if each constant's value equals its position in declaration order.
            // For example, a value of 3 must belong to the fourth constant, or a stored version
            // would read back as a different one.
            assertSame(version, DatabaseSchemaVersion.values()[version.getValue()]);
        }
        // Version_None must be the first constant, with value 0.
        assertEquals(0, DatabaseSchemaVersion.Version_None.getValue());
    }
}
