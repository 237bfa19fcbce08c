package app.janus.listeners

import attendee.AudioUpdated
import kotlinx.coroutines.flow.first

internal class AudioSocketEventCollector(private val manager: RtcAudioManager) {

    suspend operator fun invoke(message: AudioUpdated) {
        val session = manager.session.getCurrentSession()?.attendantId?.toString()
        // Acts only on events for this attendee; without a current session the id is null and
        // never matches.
        if (session == message.attendantId) {
            if (message.isSelfMuted) {
                // audioEnabled is turned off only when the SIP state is connected, and is
                // never turned back on here.
                val state = manager.sipState.first()
                if (state.isConnected) {
                    manager.audioEnabled.value = false
                }
            }
        }
    }
}
