/*
 * Request named "destroy" that carries the given session id inside PluginData with a null first
 * field, plus empty plugin data.
 */
package app.janus.signaling;

import app.janus.data.EmptyPluginData;
import app.janus.data.PluginData;
import app.janus.data.PluginRequest;

public final class DestroyRequest extends PluginRequest<EmptyPluginData> {
    public DestroyRequest(long sessionId) {
        super("destroy", new PluginData(null, sessionId), new EmptyPluginData());
    }
}
