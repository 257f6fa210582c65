/*
 * Starts an in-process HTTP server on a loopback port chosen by the system, which answers each
 * metadata request with a preset JSON body, and drives object-service setup against it. start must
 * run first: it opens the server, binds the application context and empties the database. setup
 * and setupThroughSetupManager then store the reply, upgrade the schema, point the service urls at
 * the server's port and pump queued HTTP jobs every 10 ms until a finish signal arrives. The reply
 * and the last query pass between the server's handler thread and the test thread through atomic
 * references.
 */
package sync.kony.com.syncv2library.Android.Setup;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.sdkcommons.Network.NetworkCore.PendingHttpJobs;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.DatabaseUpgradeManager;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Setup.Tasks.ObjectServiceSetupTask;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Setup.Utils.ObjectServiceMetadataContext;

/**
 * A metadata server on 127.0.0.1 and the setup of the "ShopService" object service against it,
 * the way SyncEngine and SetupManager run it: database, schema upgrade, meta tables, then one
 * ObjectServiceSetupTask. Each start begins from an empty database.
 */
public final class LocalMetadataServer {

    /**
     * Created anew by each start, so stop, handle and both setup methods need start to have run
     * first.
     */
    private HttpServer server;
    /**
     * Body served for metadata requests. Each setup call sets it before the request goes out, and
     * the server's handler thread reads it.
     */
    private final AtomicReference<String> metadataReply = new AtomicReference<>();
    /**
     * Raw, still percent-encoded query of the most recent metadata request. It is null before any
     * request, or when the request had no query.
     */
    private final AtomicReference<String> lastQuery = new AtomicReference<>();
    /**
     * Pending HTTP work, drained by every wait loop here between checks of its condition.
     */
    private final PendingHttpJobs httpJobs = new PendingHttpJobs();

    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // service urls are built. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/metadata", exchange -> {
            // Recorded before replying, so a test can read it once the setup has finished.
            lastQuery.set(exchange.getRequestURI().getRawQuery());
            byte[] reply = metadataReply.get().getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not its character count, so
            // non-ASCII metadata is sent whole.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        KSApplicationObject.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        KSSyncDatabaseHelper.initializeDatabase(null);
        // The database connection outlives a test; start each from an empty database.
        KSSyncDatabaseHelper.dropAllTables(null);
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Answers requests under the path (the sync back end's stand-in of a test). */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Runs the queued HTTP work until the condition holds (at most about ten seconds). */
    public void await(java.util.function.BooleanSupplier condition) throws Exception {
        // 1000 passes of one job drain plus a 10 ms sleep bound the wait to roughly ten seconds,
        // plus whatever time the jobs themselves take.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            httpJobs.runQueued();
            Thread.sleep(10);
        }
        // The condition is checked once more, so one that became true on the last pass still
        // passes.
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** The query string of the last metadata request. */
    public String lastQuery() {
        return lastQuery.get();
    }

    public static String resource(String name) throws Exception {
        // Resources live under /sync on the test classpath, and try-with-resources closes the
        // stream after reading.
        try (InputStream in = LocalMetadataServer.class.getResourceAsStream("/sync/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Setup through SetupManager, as ApplicationSync.syncSetup runs it. */
    public void setupThroughSetupManager(String metadataJSON) throws Exception {
        // Stored first, so the reply is in place when the setup's metadata request reaches the
        // server.
        metadataReply.set(metadataJSON);
        DatabaseUpgradeManager.performUpgrade();
        Map<String, String> service = new HashMap<>();
        // Both urls use the port the system gave the server. The metadata request reaches the
        // /metadata context, and sync requests reach whatever handle registered under the services
        // path.
        service.put("metadata_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/metadata");
        service.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/ShopService");
        service.put("version", "1.0");
        Map<String, Map<String, String>> services = new HashMap<>();
        services.put("ShopService", service);
        AtomicReference<Object> done = new AtomicReference<>();
        // The callback stores the error object, or the marker "ok" on success, so a null in done
        // means the setup has not finished yet.
        SetupManager.getSharedInstance().setup(new HashMap<String, Object>(), services, (result, error) -> done.set(error != null ? error : "ok"));
        for (int i = 0; i < 1000 && done.get() == null; i++) {
            httpJobs.runQueued();
            Thread.sleep(10);
        }
        // Fails, showing the error object, when the setup reported an error or never finished.
        org.junit.Assert.assertEquals("ok", done.get());
    }

    /** Sets up ShopService with the server answering metadataJSON; the setup task's last event. */
    public TaskEvent setup(String metadataJSON, boolean incremental) throws Exception {
        metadataReply.set(metadataJSON);
        DatabaseUpgradeManager.performUpgrade();
        // Unlike the SetupManager path, this path creates the meta tables explicitly before the
        // task runs.
        MetadataUtils.setupMetaTables();
        Map<String, String> service = new HashMap<>();
        service.put("metadata_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/metadata");
        service.put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/services/ShopService");
        service.put("version", "1.0");
        HashMap<String, Object> input = new HashMap<>();
        // The task reads its service from this key and, from the next one, whether the setup is
        // incremental.
        input.put("objectServiceMetadataContext", new ObjectServiceMetadataContext("ShopService", service));
        input.put("incrementalSetup", incremental);

        AtomicReference<TaskEvent> finished = new AtomicReference<>();
        ObjectServiceSetupTask task = new ObjectServiceSetupTask();
        task.setInputContext(input);
        task.subscribeForTaskUpdates(event -> {
            // Only Ended and Errored count as final, so intermediate events are ignored.
            if (event.getCurrentTaskState() == TaskState.Ended || event.getCurrentTaskState() == TaskState.Errored) {
                finished.set(event);
            }
        });
        // Started only after subscribing, so the final event cannot be missed.
        task.start();
        for (int i = 0; i < 1000 && finished.get() == null; i++) {
            httpJobs.runQueued();
            Thread.sleep(10);
        }
        // A null here after about ten seconds of pumping means the task never reached a final
        // state.
        assertNotNull("setup did not finish", finished.get());
        return finished.get();
    }
}
