package app.janus.signaling

import s9.EmptyPluginData
import s9.PluginData
import s9.PluginRequest

/**
 * Janus "detach" request for the handle in pluginData; it has no message body.
 */
internal class DetachPluginRequest(
    pluginData: PluginData
) : PluginRequest<EmptyPluginData>("detach", pluginData, EmptyPluginData())
