/*
 * Reacts to each NodeEventInitialPayload from a flow: it publishes the payload to the owner's
 * media flow, points the Janus socket at a URL resolved from it, and, when the payload's msgflow
 * service URL starts with wss, points the owner's second socket at a derived address.
 */
package janus.socket;

import janus.event.MsgFlowData;
import janus.event.NodeEventInitialPayload;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

import java.util.Objects;

final class ConnectionStateCollector<T> implements FlowCollector {
    final SocketConnectionImpl owner;

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        NodeEventInitialPayload newData = (NodeEventInitialPayload) obj;
        owner.getMediaFlow().setValue(newData);
        owner.getJanusSocket().dispatchUrl(owner.resolveSocketUrl(newData));
        Objects.requireNonNull(owner);
        MsgFlowData service = newData.getMsgflowService();
        String customUrl = null;
        String url = service == null ? null : service.getUrl();
        // Only secure (wss) service URLs get a derived address for the second socket
        if (url != null && url.startsWith("wss")) {
            customUrl = url + "/8188";
        }
        if (customUrl != null) {
            owner.getBelmeVanSocket().dispatchUrl(customUrl);
        }
        return Unit.INSTANCE;
    }

    ConnectionStateCollector(SocketConnectionImpl socketConnectionImpl) {
        owner = socketConnectionImpl;
    }
}
