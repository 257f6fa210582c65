/*
 * Queries which nodes advertise a named capability and posts the node list to a script callback.
 * run blocks up to 500 ms on connect and then on the capability query, so getCapabilityAsync
 * starts it on its own thread. Every failure becomes an empty Vector, so the callback always gets
 * exactly one collection value.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

final class CapabilityFetcher implements Runnable {
    private String capabilityName;
    private Function callback;

    CapabilityFetcher(WearableClient owner, String capabilityName, Function callback) {
        this.capabilityName = capabilityName;
        this.callback = callback;
    }

    public final void run() {
        GoogleApiClient apiClient = (new com.google.android.gms.common.api.GoogleApiClient.Builder(KonyApplication.getAppContext())).addApi(Wearable.API).build();
        // Builds a throwaway client for each run, separate from any WearableConnection.
        ConnectionResult connectionResult = apiClient.blockingConnect(500, TimeUnit.MILLISECONDS);
        Object val = null;
        // A failed connect, a failed query status and an empty node set all produce an empty
        // Vector.
        if ( !connectionResult.isSuccess() ) {
            val = new Vector();
        } else {
            // await blocks this worker thread until the query completes.
            CapabilityApi.GetCapabilityResult result = (CapabilityApi.GetCapabilityResult)Wearable.CapabilityApi.getCapability(apiClient, this.capabilityName, 0).await();
            if ( result.getStatus().isSuccess() ) {
                CapabilityInfo capInfo = result.getCapability();
                Set<Node> nodesSet = capInfo.getNodes();
                if ( nodesSet.size() > 0 ) {
                    // Creates one table per node with displayName, nodeId and isNearby, so three
                    // nodes give a three-entry table.
                    val = new LuaTable(nodesSet.size(), 0);
                    Iterator nodeIterator = nodesSet.iterator();

                    while(nodeIterator.hasNext()) {
                        Node node = (Node)nodeIterator.next();
                        LuaTable nodeTable = new LuaTable(0, 3);
                        nodeTable.setTable("displayName", node.getDisplayName());
                        nodeTable.setTable("nodeId", node.getId());
                        nodeTable.setTable("isNearby", node.isNearby());
                        ((LuaTable)val).add(nodeTable);
                    }
                } else {
                    val = new Vector();
                }
            } else {
                KonyApplication.getLogSink().log(2, WearableClient.TAG, " CapabilityAPI on result  Failed. ");
                val = new Vector();
            }
        }

        apiClient.disconnect();

        // With a null callback the query still runs, but nothing is posted.
        if ( this.callback != null ) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = this.callback;
            Bundle msgBundle = new Bundle(3);
            // The cast picks the matching static type for putSerializable. Both branches store the
            // value under key0.
            if ( val instanceof LuaTable) {
                msgBundle.putSerializable("key0", (LuaTable)val);
            } else {
                msgBundle.putSerializable("key0", (Vector)val);
            }

            msgBundle.putSerializable("hideProgress", Boolean.valueOf(true));
            msgBundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
            message.setData(msgBundle);
            KonyMain.getMainHandler().sendMessage(message);
        }

    }
}
