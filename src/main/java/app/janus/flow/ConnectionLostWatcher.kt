package app.janus.flow

import video.VideoOutManager

class ConnectionLostWatcher(private val manager: VideoOutManager) {

    suspend fun invoke(flag: Boolean) {
        if (flag) {
            val publisher = manager.publishers.value
            val stateFlow = publisher?.stateFlow
            // A missing publisher or state counts as connected, so only a known disconnect clears
            // the room id; a new publisher not started yet (no peer) has lost nothing.
            val isDisconnected = stateFlow?.value?.isDisconnected() == true && publisher?.peerFlow?.value != null
            if (isDisconnected) {
                manager.setRoomId(null)
            }
        }
    }
}
