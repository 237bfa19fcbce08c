/*
 * Maps a call session to its track flow. For each received audio or video track, it applies the
 * subscriber's current unmute or video state to the call. Tracks pass downstream unchanged.
 */
package app.janus.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import rtc.media.CallSession
import rtc.media.RtcMediaTrack

internal class PeerStateFlowMapper(
    private val subscriber: PeerConnectionSubscriber
) : Function1<CallSession, Flow<RtcMediaTrack>> {

    override fun invoke(call: CallSession): Flow<RtcMediaTrack> {
        // onEach runs only while the returned flow is collected. It reads the subscriber's state
        // values when each track arrives.
        return call.dataChannel.trackFlow.onEach { track ->
            if (track.receiver) {
                when (track.type) {
                    "audio" -> call.update(
                        kind = "audio",
                        enabled = subscriber.audioStatusFlow.value.isUnmuted,
                    )

                    "video" -> call.update(
                        kind = "video",
                        enabled = subscriber.videoEnabledFlow.value,
                    )
                }
            }
        }
    }
}
