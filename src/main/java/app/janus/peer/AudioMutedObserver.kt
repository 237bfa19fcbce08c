/*
 * Turns each audio-muted flag into the opposite audio enabled setting on the current call session,
 * if one exists.
 */
package app.janus.peer

internal class AudioMutedObserver(private val peer: PeerConnectionSip) :
    suspend (Boolean) -> Unit {
    override suspend fun invoke(it: Boolean) {
        peer.logger.d("audioMuted: $it")
        peer.callSessionFlow.value?.setMediaEnabled("audio", it.not())
    }
}
