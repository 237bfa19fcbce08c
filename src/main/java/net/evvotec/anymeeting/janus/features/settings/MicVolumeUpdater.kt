/*
 * Wraps the volume in a MicVolumeMessage and sends it through the manager's socket connection.
 */
package net.evvotec.anymeeting.janus.features.settings

import messages.MicVolumeMessage

suspend fun sendMicVolume(
    manager: SettingsManager,
    volume: Int
) {
    manager.socketConnection.send(MicVolumeMessage(volume))
}
