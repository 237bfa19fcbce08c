package app.janus.signaling;

import app.janus.protocol.EmptyPluginData;
import app.janus.protocol.PluginData;
import app.janus.protocol.PluginRequest;

/**
 * Ends the given session, using the same plugin data shape as the keep-alive.
 */
public final class DestroyRequest extends PluginRequest<EmptyPluginData> {
    public DestroyRequest(long sessionId) {
        super("destroy", new PluginData(null, sessionId, 5), new EmptyPluginData());
    }
}
