/*
 * Sends a Marker command on the connection when a data channel state reports CLOSED; every other
 * state is ignored.
 */
package app.janus.peer

import rtc.media.RtcDataChannel.State

internal class DataChannelClosedAction(
    private val connection: PeerConnectionAnnotationIn
) {
    suspend operator fun invoke(it: State) {
        if (it == State.CLOSED) {
            connection.sendCommand(PeerCommand.Marker)
        }
    }
}
