package app.janus.flow

class ConnectionLostWatcher(private val manager: VideoOutManager2) {

    suspend fun invoke(flag: Boolean) {
        if (flag) {
            val publisher = manager.getPublishers().value
            val stateFlow = publisher?.getStateFlow()
            // A missing publisher or state counts as connected, so only a known disconnect clears
            // the room id.
            val isDisconnected = stateFlow?.value?.isConnected == false
            if (isDisconnected) {
                manager.setRoomId(null)
            }
        }
    }
}
