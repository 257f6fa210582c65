/*
 * Second stage of a broadcast message. When the connected-node list arrives, it sends the same
 * payload over the sender's client and path to each node; one MessageResultCallback gets the sends'
 * result once all have answered. With no node connected it reports that, and the sender is released.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;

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
        // With no connected nodes the loop would send nothing, so the sender reports it here.
        if ( nodesList.isEmpty() ) {
            this.sender.sendResult(WearableConnection.toKonyErrorConstant(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED));
            this.sender.disconnect();
            return;
        }
        Iterator nodeIterator = nodesList.iterator();
        final ResultCallback resultCallback = this.sender.createResultCallback();
        final int[] pending = {nodesList.size()};
        final Result[] reported = new Result[1];

        while(nodeIterator.hasNext()) {
            Node node = (Node) nodeIterator.next();
            // payload may be null when the message had no convertible content.
            PendingResult messageResult = Wearable.MessageApi.sendMessage(this.sender.apiClient, node.getId(), this.sender.path, this.payload);
            // The shared client is disconnected and the caller answered once, when the last send
            // has answered: with the first failed send's result, else the last one's.
            messageResult.setResultCallback(new ResultCallback() {
                public final void onResult(Result sendResult) {
                    if ( reported[0] == null || reported[0].getStatus().isSuccess() ) {
                        reported[0] = sendResult;
                    }
                    if ( --pending[0] == 0 ) {
                        resultCallback.onResult(reported[0]);
                    }
                }
            });
        }

    }
}
