/*
 * Request named "keepalive", built like DestroyRequest: the session id goes into PluginData beside
 * null, with empty plugin data.
 */
package app.janus.signaling;

import app.janus.data.EmptyPluginData;
import app.janus.data.PluginData;
import app.janus.data.PluginRequest;

public final class KeepAliveRequest extends PluginRequest<EmptyPluginData> {
    public KeepAliveRequest(long sessionId) {
        super("keepalive", new PluginData(null, sessionId), new EmptyPluginData());
    }
}
