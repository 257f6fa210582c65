/*
 * Before each test, sets up a JavaScript context holding WearableLibraryBridge and pairs a node
 * "watch" named "Wrist". The VmThread rule routes VM-thread messages to the main looper.
 * VmThread.run idles that looper after each script, so listener and status callbacks have appended
 * to seen by the time it is read. The test plays the watch through Wearable's pairNode, messagesTo
 * and sendFromNode.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.WearableLibraryBridge;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * kony.wearable from a script over the in-memory data layer (the Wearable stand-in), whose paired
 * watch the test plays; the main looper plays the VM thread and hands the callbacks to the JS VM.
 */
@RunWith(RobolectricTestRunner.class)
public class WearableTest {
    @Rule
    public final VmThread vmThread = new VmThread();

    @Before
    public void setUp() throws InterruptedException {
        KonyMain.setVm(new KonyJavaScriptVM());
        KonyJSVM.createContext(new Library[] {new WearableLibraryBridge()});
        Wearable.pairNode("watch", "Wrist");
    }

    @After
    public void dispose() {
        KonyJSVM.disposeContext(null);
    }

    @Test
    public void aDataItemPutReachesTheForegroundDataListener() throws Exception {
        // The put reaches the foreground data listener with node "local" before the status
        // callback runs. That order gives "/steps 42 local;" followed by "status 0;".
        assertEquals("/steps 42 local;status 0;", run("var seen = '';"
                + " kony.wearable.addForegroundDataItemListener(function (path, data, node) { seen += path + ' ' + data.steps + ' ' + node + ';'; }, function (e) { seen += 'error ' + e; });"
                + " kony.wearable.putDataItem('/steps', {steps: 42}, function (status) { seen += 'status ' + status + ';'; });"));
    }

    @Test
    public void aMessageGoesToTheWatchAndItsAnswerToTheMessageListener() throws Exception {
        run("var seen = '';"
                + " kony.wearable.addForegroundMessageListener(function (path, text, node) { seen += path + ' ' + text + ' ' + node + ';'; }, function (e) { seen += 'error ' + e; });"
                + " kony.wearable.sendMessage('/ping', 'hi', function (status) { seen += 'sent ' + status + ';'; }, {nodeId: 'watch'});");
        // messagesTo lists what was sent to the named node. The first message's path and bytes are
        // checked.
        MessageEvent sent = Wearable.messagesTo("watch").get(0);
        assertEquals("/ping hi", sent.getPath() + " " + new String(sent.getData()));
        // Sends the watch's answer into the app. The next run idles the looper, so both the send
        // status and the listener call are in seen, in that order.
        Wearable.sendFromNode(KonyApplication.getAppContext(), "watch", "/pong", "hello".getBytes());
        assertEquals("sent 0;/pong hello watch;", run(""));
    }

    @Test
    public void aBroadcastReachesEveryNodeAndIsAnsweredOnce() throws Exception {
        // The second node is paired only here and unpaired in finally, so later tests start with
        // just the watch that setUp pairs.
        Wearable.pairNode("band", "Band");
        try {
            // With no nodeId, the message goes to each paired node, yet the status callback runs
            // once.
            assertEquals("sent 0;", run("var seen = '';"
                    + " kony.wearable.sendMessage('/ping', 'hi', function (status) { seen += 'sent ' + status + ';'; });"));
            assertEquals("/ping /ping", Wearable.messagesTo("watch").get(0).getPath() + " " + Wearable.messagesTo("band").get(0).getPath());
        } finally {
            Wearable.unpairNode("band");
        }
    }

    @Test
    public void aBroadcastWithNoNodeConnectedIsAnswered() throws Exception {
        Wearable.unpairNode("watch");
        // With no node paired, the callback still runs, with status 9 instead of 0.
        assertEquals("sent 9;", run("var seen = '';"
                + " kony.wearable.sendMessage('/ping', 'hi', function (status) { seen += 'sent ' + status + ';'; });"));
    }

    @Test
    public void theConnectedNodesAreListed() throws Exception {
        // A single entry is listed, and isNearby comes out true for the watch.
        assertEquals("1 Wrist watch true", run("var nodes = kony.wearable.getConnectedNodes();"
                + " var seen = nodes.length + ' ' + nodes[0].displayName + ' ' + nodes[0].nodeId + ' ' + nodes[0].isNearby;"));
    }

    @Test
    public void aMessageWithoutAPathIsRefused() throws Exception {
        try {
            // The bridge's error reaches the test as a LuaError thrown out of runScript, with code
            // 101.
            KonyJSVM.runScript(KonyJSVM.compileScript("kony.wearable.sendMessage(null, 'hi', function (s) {});", "test.js"));
            fail("sent without a path");
        } catch (LuaError e) {
            assertEquals(101, e.getErrorCode());
            // a JS null reaches the bridge as an absent argument
            assertEquals("path parameter of kony.wearable.sendMessage() can't be null ", e.getErrorMessage());
        }
    }
}
