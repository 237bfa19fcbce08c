package app.janus.listeners

import attendee.AudioUpdated
import kotlinx.coroutines.flow.first

class AudioSocketEventCollector(private val manager: RtcAudioManager) {

    suspend operator fun invoke(message: AudioUpdated) {
        val session = manager.session.currentSession?.attendantId?.toString()
        // Acts only on events for this attendee; without a current session the id is null and
        // never matches.
        if (session == message.attendantId) {
            if (message.isSelfMuted) {
                // audioEnabledState is turned off only when the SIP state is connected, and is
                // never turned back on here.
                val state = manager.sipState.first()
                if (state.isConnected) {
                    manager.audioEnabledState.value = false
                }
            }
        }
    }
}
