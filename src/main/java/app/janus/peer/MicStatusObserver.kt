package app.janus.peer

import app.call.config.AudioState

/**
 * Forwards mic state to the current call session, if one exists.
 */
internal class MicStatusObserver(private val peer: PeerConnectionSip) :
    suspend (AudioState) -> Unit {

    override suspend fun invoke(it: AudioState) {
        peer.logger.d("micStatus: $it")
        // No-op while callSessionFlow holds null.
        peer.callSessionFlow.value?.setMediaUnmuted("audio", it.isUnmuted())
    }
}
