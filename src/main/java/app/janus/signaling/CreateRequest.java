package app.janus.signaling;

import app.janus.protocol.EmptyPluginData;
import app.janus.protocol.PluginRequest;

/**
 * Carries no session data because it asks for a new session.
 */
public final class CreateRequest extends PluginRequest<EmptyPluginData> {
    public CreateRequest() {
        super("create", null, new EmptyPluginData());
    }
}
