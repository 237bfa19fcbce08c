/*
 * Reacts to a peer state change by updating the video mute flag, and re-initialises the connection
 * when the state is RECONNECTED.
 */
package media

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

internal class FreeswitchStateReconnect(
    private val state: RtcPeerState,
    private val manager: MediaManager,
) {
    suspend operator fun invoke() {
        when (state) {
            // CONNECTED and any state not listed below leave everything as it is.
            RtcPeerState.CONNECTED -> Unit
            RtcPeerState.DISCONNECTED,
            RtcPeerState.DISPOSED,
            -> {
                manager.getVideoMuteFlow().value = false
            }

            // The connection is re-initialised first, and the mute flag is set to true only after
            // that suspending call returns.
            RtcPeerState.RECONNECTED -> {
                manager.reInitConnection()
                manager.getVideoMuteFlow().value = true
            }

            else -> Unit
        }
    }
}
