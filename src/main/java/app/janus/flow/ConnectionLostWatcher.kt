package app.janus.flow

import video.VideoOutManager

class ConnectionLostWatcher(private val manager: VideoOutManager) {

    suspend fun invoke(flag: Boolean) {
        if (flag) {
            val publisher = manager.publishers.value
            val stateFlow = publisher?.stateFlow
            // A missing publisher or state counts as connected, so only a known disconnect clears
            // the room id.
            val isDisconnected = stateFlow?.value?.isDisconnected() == true
            if (isDisconnected) {
                manager.setRoomId(null)
            }
        }
    }
}
