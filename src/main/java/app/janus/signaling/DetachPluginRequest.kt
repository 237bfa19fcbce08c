/*
 * Builds a "detach" plugin request whose body is an empty EmptyPluginData.
 */
package app.janus.signaling

import app.janus.data.EmptyPluginData
import app.janus.data.PluginData
import app.janus.data.PluginRequest

internal class DetachPluginRequest(
    pluginData: PluginData
) : PluginRequest<EmptyPluginData>("detach", pluginData, EmptyPluginData())
