/*
 * Request named "create", with null in place of session data and empty plugin data.
 */
package app.janus.signaling;

import app.janus.data.EmptyPluginData;
import app.janus.data.PluginRequest;

public final class CreateRequest extends PluginRequest<EmptyPluginData> {
    public CreateRequest() {
        super("create", null, new EmptyPluginData());
    }
}
