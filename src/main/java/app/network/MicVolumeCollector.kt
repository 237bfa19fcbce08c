/*
 * Wraps each volume in a SetMicVolumeCommand and dispatches it through the manager's client.
 */
package app.network

import app.janus.request.SetMicVolumeCommand

internal class MicVolumeCollector(
    private val manager: SettingsManager2,
) {

    suspend fun collect(volume: Int) {
        manager.client.dispatchMessage(SetMicVolumeCommand(volume))
    }
}
