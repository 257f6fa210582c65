/*
 * Second stage of a broadcast message. When the connected-node list arrives, it sends the same
 * payload over the sender's client and path to each node, with a separate MessageResultCallback
 * for each send.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Iterator;
import java.util.List;

final class NodeResultCallback implements ResultCallback {
    private WearableClient.MessageSender sender;
    private byte[] payload;

    NodeResultCallback( WearableClient.MessageSender sender,  byte[] payload) {
        this.sender = sender;
        this.payload = payload;
    }

    public final void onResult(Result rawResult) {
        NodeApi.GetConnectedNodesResult nodesResult = (NodeApi.GetConnectedNodesResult) rawResult;
        List<Node> nodesList = nodesResult.getNodes();
        // With no connected nodes the loop sends nothing, so no result code is reported from here.
        Iterator nodeIterator = nodesList.iterator();

        while(nodeIterator.hasNext()) {
            Node node = (Node) nodeIterator.next();
            // payload may be null when the message had no convertible content.
            PendingResult messageResult = Wearable.MessageApi.sendMessage(this.sender.apiClient, node.getId(), this.sender.path, this.payload);
            messageResult.setResultCallback(this.sender.createResultCallback());
        }

    }
}
