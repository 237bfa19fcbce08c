package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.CapturerConfig

/** Passes a non-null capturer config on to the current publisher config. */
internal class CapturerConfigObserver(
    private val publisher: PeerConnectionPublisher,
) {
    suspend operator fun invoke(config: CapturerConfig?) {
        with(publisher) {
            log.d("capturerConfig: $config")
            // A null config is ignored, so the previous capturer config stays applied; the call is
            // also dropped when no publisher config exists.
            config?.let { publisherConfigFlow.value?.setCapturerConfig(it) }
        }
    }
}
