package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.CapturerConfig

/** Maps a flow of capturer configs to whether the capturer is enabled. */
internal class CapturerEnabledFlow(
    private val upstream: Flow<CapturerConfig?>,
) : Flow<Boolean> {
    /**
     * Each collection subscribes to upstream anew, emitting one Boolean per upstream config with
     * no deduplication.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(CapturerEnabledCollector(collector))
    }
}
