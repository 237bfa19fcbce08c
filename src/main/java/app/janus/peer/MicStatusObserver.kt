/*
 * Logs each microphone status and passes its unmuted state for audio to the current call session;
 * nothing is forwarded without a session.
 */
package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

internal class MicStatusObserver(private val peer: PeerConnectionSip) :
    suspend (AudioStatus) -> Unit {

    override suspend fun invoke(it: AudioStatus) {
        peer.logger.d("micStatus: $it")
        peer.callSessionFlow.value?.setMediaUnmuted("audio", it.isUnmuted())
    }
}
