/*
 * Maps a peer connection state to an attendee connectivity message and dispatches it through the
 * manager's connection.
 */
package media

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.janus.attendee.AttendeeConnectivityUpdatedMessage

internal class FreeswitchStateLabel(
    private val state: RtcPeerState,
    private val manager: MediaManager,
) {
    operator fun invoke() {
        manager.getConnection().dispatchMessage(
            when (state) {
                RtcPeerState.DISCONNECTED -> AttendeeConnectivityUpdatedMessage("disconnected")
                // SWITCHING is reported the same as CONNECTING, and RECONNECTED the same as
                // CONNECTED.
                RtcPeerState.CONNECTING,
                RtcPeerState.SWITCHING,
                -> AttendeeConnectivityUpdatedMessage("connecting")
                RtcPeerState.CONNECTED,
                RtcPeerState.RECONNECTED,
                -> AttendeeConnectivityUpdatedMessage("connected")

                else -> null
            },
        )
    }
}
